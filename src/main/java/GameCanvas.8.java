import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Must stay equal to the literal 8 that every trigger compares with player.getState(); setting
	 * it when a dialog opens is what stops all triggers from reacting until the state changes.
	 */
	private static final byte PLAYER_UNIT_ID = 8;

	private static GameMIDlet midlet;
	private static boolean m_isRunning = true;
	private static boolean m_tickFlag = true;
	private boolean isPaused;
	private byte m_menuView;
	public static int animFrame = 0;
	public static Player2 player;
	private Enemy[] enemies;
	private Enemy[] enemies2;
	private Effect2[] effects2;
	private Effect[] effects;
	private BattleScene background;
	private byte mode2;
	private int bufferK;
	private int comboCount = 0;
	public static int hitIndex = -1;
	private int[][] currentLayout;
	private String[] currentNames;
	private int aiTick;

	/**
	 * Runs the touch triggers for one pass. On contact, each trigger sets hitIndex and an
	 * effects[8] frame. Only when one of the two held-input values is also present does it open a
	 * dialog or start a deal.
	 */
	private void updateTriggers() {
		bufferK++;
		hitIndex = -1;

		// Off-screen triggers are skipped entirely, including update(), and keep whatever active
		// flag they last had.
		for (int i9 = 0; i9 < this.effects2.length; ++i9) {
			if (this.background.isVisible(this.effects2[i9].getX(), this.effects2[i9].getY(),
					this.effects2[i9].getWidth() , this.effects2[i9].getHeight() , this.effects2[i9].getHeight() >> 1)) {

				this.effects2[i9].setActive(true);
				switch (this.effects2[i9].getType()) {

				case 19:
					
					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {
						// hitIndex is reset to -1 at the start of each pass, so if several
						// triggers touch the player, the last one in array order is the one kept.
						hitIndex = i9;
						this.effects[8].setFrame(3);
						// This break leaves the switch, not the loop, so the trigger's update()
						// below still runs and hitIndex and the effects[8] frame stay set for this
						// pass.
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.mode2 = 4;

						// The index is drawn from dialogueStepsB's length but also indexes
						// dialogueBlocksC, so dialogueBlocksC needs at least as many entries.
						// Example: 3 step tables give between(0, 2).
						this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsB.length - 1);

						this.beginDialog(GameTextTable.dialogueBlocksC[this.comboCount],
								GameTextTable.dialogueStepsB[this.comboCount]);

						this.currentLayout = (int[][]) null;
						this.currentLayout = GameTextTable.dialogueStepsB[this.comboCount];

						this.currentNames = (String[]) null;
						this.currentNames = GameTextTable.dialogueBlocksC[this.comboCount];

						player.setState(PLAYER_UNIT_ID);
					}
					break;

				case 21:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(3);
						// this trigger only reacts at these values
						switch (animFrame) {

						case 10:
						case 20:
						case 40:
						case 60:
						case 80:

							// This break only leaves the inner animFrame switch; the outer break
							// then ends the case, so contact at any other animFrame still marks
							// hitIndex and the frame.
							if (!isHeld(262144) && !isHeld(32)) {
								break;
							}

							this.mode2 = 4;

							this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsM.length - 1);

							this.beginDialog(GameTextTable.dialogueBlocksN[this.comboCount ],
									GameTextTable.dialogueStepsM[this.comboCount]);
							this.currentLayout = (int[][]) null;
							this.currentLayout = GameTextTable.dialogueStepsM[this.comboCount];

							this.currentNames = (String[]) null;
							this.currentNames = GameTextTable.dialogueBlocksN[this.comboCount ];

							player.setState(PLAYER_UNIT_ID);
							break;
						}
					}
					break;
					case 22:

						if (player.getState() != 8
								&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

							hitIndex = i9;
							this.effects[8].setFrame(3);

								if (!isHeld(262144) && !isHeld(32)) {
									break;
								}

								this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsC.length - 1);

								this.beginDialog(GameTextTable.dialogueBlocksD[this.comboCount ],
										GameTextTable.dialogueStepsC[this.comboCount]);
								this.currentLayout = (int[][]) null;
								this.currentLayout = GameTextTable.dialogueStepsC[this.comboCount];

								this.currentNames = (String[]) null;
								this.currentNames = GameTextTable.dialogueBlocksD[this.comboCount ];

								player.setState(PLAYER_UNIT_ID);

						}
						break;	

				case 27:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {
						hitIndex = i9;
						// In the three deal triggers, the effects[8] frame set on contact equals
						// the argument later passed to startDeal (1, 0 and 2). They do not change
						// mode2 or the player state.
						this.effects[8].setFrame(1);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.startDeal((byte) 1);
					}
					break;

				case 28:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {
						hitIndex = i9;
						this.effects[8].setFrame(0);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.startDeal((byte) 0);
					}
					break;

				case 29:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(2);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.startDeal((byte) 2);
					}
					break;

				case 30:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(3);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}
						this.mode2 = 4;

						this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsI.length - 1);

						this.beginDialog(GameTextTable.dialogueBlocksJ[this.comboCount ],
								GameTextTable.dialogueStepsI[this.comboCount]);

						this.currentLayout = (int[][]) null;
						this.currentLayout = GameTextTable.dialogueStepsI[this.comboCount];
						this.currentNames = (String[]) null;
						this.currentNames = GameTextTable.dialogueBlocksJ[this.comboCount ];

						player.setState(PLAYER_UNIT_ID);
					}
					break;

				case 31:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(3);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.mode2 = 4;

						this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsH.length - 1);

						this.beginDialog(GameTextTable.dialogueBlocksI[this.comboCount ],
								GameTextTable.dialogueStepsH[this.comboCount]);
						this.currentLayout = (int[][]) null;
						this.currentLayout = GameTextTable.dialogueStepsH[this.comboCount];

						this.currentNames = (String[]) null;
						this.currentNames = GameTextTable.dialogueBlocksI[this.comboCount ];

						player.setState(PLAYER_UNIT_ID);
					}
					break;

				case 32:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(3);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.mode2 = 4;

						this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsJ.length - 1);

						this.beginDialog(GameTextTable.dialogueBlocksK[this.comboCount ],
								GameTextTable.dialogueStepsJ[this.comboCount]);
						this.currentLayout = (int[][]) null;
						this.currentLayout = GameTextTable.dialogueStepsJ[this.comboCount];

						this.currentNames = (String[]) null;
						this.currentNames = GameTextTable.dialogueBlocksK[this.comboCount ];

						player.setState(PLAYER_UNIT_ID);
					}
					break;

				case 33:


					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(3);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.mode2 = 4;

						this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsK.length - 1);

						this.beginDialog(GameTextTable.dialogueBlocksL[this.comboCount ],
								GameTextTable.dialogueStepsK[this.comboCount]);

						this.currentLayout = (int[][]) null;
						this.currentLayout = GameTextTable.dialogueStepsK[this.comboCount];

						this.currentNames = (String[]) null;
						this.currentNames = GameTextTable.dialogueBlocksL[this.comboCount ];

						player.setState(PLAYER_UNIT_ID);
					}
					break;


				case 34:

					if (player.getState() != 8
							&& player.touches(this.effects2[i9], this.effects2[i9].getX(), this.effects2[i9].getY(), 0, player.getX(), player.getY(), 0, 1)) {

						hitIndex = i9;
						this.effects[8].setFrame(3);
						if (!isHeld(262144) && !isHeld(32)) {
							break;
						}

						this.mode2 = 4;

						this.comboCount  = RandomUtil.between( 0, GameTextTable.dialogueStepsL.length - 1);

						this.beginDialog(GameTextTable.dialogueBlocksM[this.comboCount ],
								GameTextTable.dialogueStepsL[this.comboCount]);
						this.currentLayout = (int[][]) null;
						this.currentLayout = GameTextTable.dialogueStepsL[this.comboCount];
						this.currentNames = (String[]) null;
						this.currentNames = GameTextTable.dialogueBlocksM[this.comboCount ];

						player.setState(PLAYER_UNIT_ID);
					}
					break;

				default:

					break;
				}

				effects2[i9].update();// update
			}
		}

	}
	
	/**
	 * Runs one AI step for every enemy in enemies2. Enemies outside the visible area are marked
	 * inactive and skip every branch, so their timers and respawn counters pause until they are
	 * back in view.
	 */
	private void updateEnemies() {

		// aiTick advances once per call; only its parity is read, by the shake states.
		aiTick++;
		for (int ei = 0; ei < this.enemies2.length; ++ei) {


			if (this.background.isVisible(this.enemies2[ei].getX(), this.enemies2[ei].getY(), this.enemies2[ei].getWidth(), this.enemies2[ei].getHeight(), this.enemies2[ei].getHeight() >> 1)) {

				// Set on every visible tick. States 4 and 5 clear it again in the same tick, so
				// they stay hidden while counting down.
				this.enemies2[ei].setActive(true);

				switch (this.enemies2[ei].getKind()) {


				case 2:

					switch (this.enemies2[ei].getGroup()) {
 
					case 0:

						// On timer expiry or a hit, the hit flag is cleared first, then one of
						// states 0 to 5 is picked.
						if (this.enemies2[ei].getTimer() <= 0 || this.enemies2[ei].isHit()) {
							this.enemies2[ei].setHit(false);
							this.chooseNextState(ei, (byte) 0, (byte) 1, (byte) 2,
									(byte) 3, (byte) 4, (byte) 5);
						}

						
						this.background.queueDraw(ei, 0);
						this.enemies2[ei].update();
						break;
					}
					break;

				case 3:

					switch (this.enemies2[ei].getVariant()) {
					case 0:

						switch (this.enemies2[ei].getGroup()) {
						case 0:

							switch (this.enemies2[ei].getState()) {

							case 0:

								// px and py are the player's bounds centre minus the enemy's
								// bounds centre. Example: player centre x 120, enemy centre x 100
								// gives px = 20, to the right. With rangeX 30 that is inside the
								// box.
								int px = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.enemies2[ei].getBoundsX(this.enemies2[ei].getX(), 0)
												+ (this.enemies2[ei].getBoundsWidth(0) >> 1));
								int py = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.enemies2[ei].getBoundsY(this.enemies2[ei].getY(), 0)
												+ (this.enemies2[ei].getBoundsHeight(0) >> 1));

								if (this.enemies2[ei].getTimer() <= 0 || this.enemies2[ei].isHit()) {
									this.enemies2[ei].setHit(false);
									this.chooseNextState(ei, (byte) 0, (byte) 1, (byte) 3,
											(byte) 4, (byte) 6, (byte) 7);

								}
								// the player came within the enemy's range
								if (px >= -this.enemies2[ei].getRangeX() && py >= -this.enemies2[ei].getRangeY()
										&& px <= this.enemies2[ei].getRangeX() && py <= this.enemies2[ei].getRangeY()) {
									this.enemies2[ei].setState((byte)1);

								}
								break;

							case 1:

								int px2 = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.enemies2[ei].getBoundsX(this.enemies2[ei].getX(), 0)
												+ (this.enemies2[ei].getBoundsWidth(0) >> 1));
								int py2 = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.enemies2[ei].getBoundsY(this.enemies2[ei].getY(), 0)
												+ (this.enemies2[ei].getBoundsHeight(0) >> 1));
								int moveDist = this.player.getWidth() >> 1;

								int p_ha = this.player.getHeight() >> 1;
								// Sum of the two half widths is the horizontal centre distance at
								// which the boxes meet. Example: widths 20 and 30 give 10 + 15 =
								// 25.
								int moveDist2 = (this.player.getWidth() >> 1) + (this.enemies2[ei].getWidth() >> 1);
								int ha_2 = (this.player.getHeight() >> 1) + (this.enemies2[ei].getHeight() >> 1);
								// The hit flag is left set here; state 0 clears it and picks again
								// on the next tick.
								if (this.enemies2[ei].isHit()) {

									this.enemies2[ei].setState((byte) 0);
									break;
								}

								if (this.enemies2[ei].getTimer() <= 0) {
									this.chooseChaseState(ei, moveDist, p_ha, px2, py2, moveDist2, ha_2, this.enemies2[ei].getSpeed(), (byte) 0,
											(byte) 1, (byte) 2, (byte) 3, (byte) 4,
											(byte) 5, (byte) 6, (byte) 7, (byte) 8);
								}
								this.useUnitSkill(ei);
								break;

							case 3:

								// shake in place
								if (this.aiTick % 2 == 0) {
									// The offset alternates between -1,-1 and +1,+1 each tick, so
									// the position returns to where it was every two ticks.
									// Example: x 100 becomes 99, then 100.
									this.enemies2[ei].setPosition(this.enemies2[ei].getX() - 1, this.enemies2[ei].getY() - 1);

								} else {
									this.enemies2[ei].setPosition(this.enemies2[ei].getX() + 1, this.enemies2[ei].getY() + 1);

								}
								// Leaves only once the timer is negative. The 4 set here is
								// decremented at the end of this same tick, so the chase state
								// starts with 3.
								if (this.enemies2[ei].getTimer() < 0) {
									this.enemies2[ei].setState((byte) 1);
									this.enemies2[ei].setTimer(4);
								}
								break;
								

							case 4:

								this.enemies2[ei].setActive(false);
								// Respawn takes two countdowns: the counter's value on entering
								// state 4 runs down to 0, then 10 more ticks in state 5.
								this.enemies2[ei].setCounter(this.enemies2[ei].getCounter() - 1);
								if (this.enemies2[ei].getCounter() <= 0) {

			
									this.enemies2[ei].setCounter(10);

									this.enemies2[ei].setState((byte) 5);

									// back to the spawn position
									this.enemies2[ei].setPosition(this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY());
									this.spawnEffect((byte) 6, (byte) 0, this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY(), 0, 0, 0,
											0, (byte) 0, 0, 0);
								}

								break;


							case 5:

								this.enemies2[ei].setActive(false);
								this.enemies2[ei].setCounter(this.enemies2[ei].getCounter() - 1);
								if (this.enemies2[ei].getCounter() <= 0) {

									this.enemies2[ei].setActive(true);
									// Health is refilled from the template at getTemplateIndex()
									// in enemies, not from this instance.
									this.enemies2[ei].setHealth(this.enemies[this.enemies2[ei].getTemplateIndex()].getMaxHealth());
									this.enemies2[ei].setState((byte) 0);
								}
								break;

							default:
								break;
							}

							// Runs after every state, including ones that just set the timer, so
							// any value set above is already one lower at the next tick.
							this.enemies2[ei].setTimer(this.enemies2[ei].getTimer() - 1);

							this.background.queueDraw(ei, 0);
							this.enemies2[ei].update();
							break;


						default:
							break;
						}
						break;

					case 1:

						switch (this.enemies2[ei].getGroup()) {
						case 0:

							switch (this.enemies2[ei].getState()) {

							case 0:

								int px = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.enemies2[ei].getBoundsX(this.enemies2[ei].getX(), 0)
												+ (this.enemies2[ei].getBoundsWidth(0) >> 1));
								int py = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.enemies2[ei].getBoundsY(this.enemies2[ei].getY(), 0)
												+ (this.enemies2[ei].getBoundsHeight(0) >> 1));

								if (this.enemies2[ei].getTimer() <= 0) {
									this.chooseNextStateFromFour(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								// If the timer has expired and a hit arrives in the same tick, the
								// state is picked twice and the second pick stands, unless the
								// range check below overrides it.
								if (this.enemies2[ei].isHit()) {
									this.enemies2[ei].setHit(false);
									this.enemies2[ei].setFacing((byte) (RandomUtil.nextInt() % 2));
									this.chooseNextStateFromFour(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								if (px >= -this.enemies2[ei].getRangeX() && py >= -this.enemies2[ei].getRangeY()
										&& px <= this.enemies2[ei].getRangeX() && py <= this.enemies2[ei].getRangeY()) {
									this.enemies2[ei].setState((byte)1);

								}
								break;

							case 1:

								int px2 = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.enemies2[ei].getBoundsX(this.enemies2[ei].getX(), 0)
												+ (this.enemies2[ei].getBoundsWidth(0) >> 1));
								int py2 = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.enemies2[ei].getBoundsY(this.enemies2[ei].getY(), 0)
												+ (this.enemies2[ei].getBoundsHeight(0) >> 1));
								int moveDist = this.player.getWidth() >> 1;

								int p_ha = this.player.getHeight() >> 1;
								int moveDist2 = (this.player.getWidth() >> 1) + (this.enemies2[ei].getWidth() >> 1);
								int ha_2 = (this.player.getHeight() >> 1) + (this.enemies2[ei].getHeight() >> 1);
								if (this.enemies2[ei].isHit()) {

									this.enemies2[ei].setState((byte) 0);
									break;
								}

								if (this.enemies2[ei].getTimer() <= 0) {
									this.chooseMeleeChaseState(ei, moveDist, p_ha, px2, py2, moveDist2, ha_2, this.enemies2[ei].getSpeed(), (byte) 0,
											(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
								}
								this.useMeleeSkill(ei);
								break;

							case 3:

								if (this.aiTick % 2 == 0) {
									this.enemies2[ei].setPosition(this.enemies2[ei].getX() - 1, this.enemies2[ei].getY() - 1);

								} else {
									this.enemies2[ei].setPosition(this.enemies2[ei].getX() + 1, this.enemies2[ei].getY() + 1);

								}
								if (this.enemies2[ei].getTimer() < 0) {
									this.enemies2[ei].setState((byte) 1);
									this.enemies2[ei].setTimer(4);
								}
								break;

							case 4:

								this.enemies2[ei].setActive(false);
								this.enemies2[ei].setCounter(this.enemies2[ei].getCounter() - 1);
								// Equality only matches if the counter steps through exactly 290.
								// A state 4 entered with a counter of 290 or less moves to spawn
								// only when it reaches 0.
								if (this.enemies2[ei].getCounter() == 290) {
									this.enemies2[ei].setPosition(this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY());
								}
								if (this.enemies2[ei].getCounter() <= 0) {

									this.enemies2[ei].setCounter(10);

									this.enemies2[ei].setState((byte) 5);

									this.enemies2[ei].setPosition(this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY());
									this.spawnEffect((byte) 6, (byte) 0, this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY(), 0, 0, 0,
											0, (byte) 0, 0, 0);
								}

								break;

							case 5:

								this.enemies2[ei].setActive(false);
								this.enemies2[ei].setCounter(this.enemies2[ei].getCounter() - 1);
								if (this.enemies2[ei].getCounter() <= 0) {

									this.enemies2[ei].setActive(true);
									this.enemies2[ei].setHealth(this.enemies[this.enemies2[ei].getTemplateIndex()].getMaxHealth());
									this.enemies2[ei].setState((byte) 0);
								}
								break;

							default:
								break;
							}

							this.enemies2[ei].setTimer(this.enemies2[ei].getTimer() - 1);

							this.background.queueDraw(ei, 0);
							this.enemies2[ei].update();
							break;

						case 1:

							switch (this.enemies2[ei].getState()) {

							case 0:

								int px = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.enemies2[ei].getBoundsX(this.enemies2[ei].getX(), 0)
												+ (this.enemies2[ei].getBoundsWidth(0) >> 1));
								int py = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.enemies2[ei].getBoundsY(this.enemies2[ei].getY(), 0)
												+ (this.enemies2[ei].getBoundsHeight(0) >> 1));

								if (this.enemies2[ei].getTimer() <= 0) {
									this.chooseNextStateFromFour(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								if (this.enemies2[ei].isHit()) {
									this.enemies2[ei].setHit(false);
									this.enemies2[ei].setFacing((byte) (RandomUtil.nextInt() % 2));
									this.chooseNextStateFromFour(ei, (byte) 0, (byte) 1, (byte) 3, (byte) 4);
								}
								if (px >= -this.enemies2[ei].getRangeX() && py >= -this.enemies2[ei].getRangeY()
										&& px <= this.enemies2[ei].getRangeX() && py <= this.enemies2[ei].getRangeY()) {
									this.enemies2[ei].setState((byte)1);

								}
								break;

							case 1:

								int px2 = this.player.getBoundsX(this.player.getX(), 0) + (this.player.getBoundsWidth(0) >> 1)
										- (this.enemies2[ei].getBoundsX(this.enemies2[ei].getX(), 0)
												+ (this.enemies2[ei].getBoundsWidth(0) >> 1));
								int py2 = this.player.getBoundsY(this.player.getY(), 0) + (this.player.getBoundsHeight(0) >> 1)
										- (this.enemies2[ei].getBoundsY(this.enemies2[ei].getY(), 0)
												+ (this.enemies2[ei].getBoundsHeight(0) >> 1));
								int moveDist = this.player.getWidth() >> 1;

								int p_ha = this.player.getHeight() >> 1;
								int moveDist2 = (this.player.getWidth() >> 1) + (this.enemies2[ei].getWidth() >> 1);
								int ha_2 = (this.player.getHeight() >> 1) + (this.enemies2[ei].getHeight() >> 1);
								if (this.enemies2[ei].isHit()) {

									this.enemies2[ei].setState((byte) 0);
									break;
								}

								if (this.enemies2[ei].getTimer() <= 0) {
									this.chooseShooterChaseState(ei, moveDist, p_ha, px2, py2, moveDist2, ha_2, this.enemies2[ei].getSpeed(), (byte) 0,
											(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
								}
								break;

							case 2:

								// Leaving at timer expiry returns before the fire check, so no
								// shot is fired on that tick.
								if (this.enemies2[ei].getTimer() <= 0) {
									this.enemies2[ei].setState((byte) 0);
									break;
								}
								// fire once the animation reaches the shooting frame
								if (this.enemies2[ei].getFrame() == this.enemies2[ei].getFireFrame()) {
									// A shot is spawned on every tick the frame equals the fire
									// frame, so a fire frame held for two ticks gives two shots.
									switch (this.enemies2[ei].getWeaponType()) {
									case 0: {
										int targetX = this.player.getX();
										// Weapon 0 spawns at the player's position, 5 lower on y,
										// with zero velocity arguments.
										int targetY = this.player.getY() + 5;
										this.spawnProjectile((short) this.enemies2[ei].getTemplateIndex(), this.enemies2[ei].getWeaponType(), (byte) 0, targetX,
												targetY, 0, 0, 0, 0, (byte) 0, 0, 0);
										break;
									}
									case 1: {
										int originX = this.enemies2[ei].getX();
										// Weapon 1 starts 10 above the enemy's position and aims
										// at the player's y minus half the player's height.
										int originY = this.enemies2[ei].getY() - 10;
										int[] direction = this.directionTo(originX, originY, this.player.getX(),
												this.player.getY() - (this.player.getHeight() >> 1));
										// The direction is scaled down by 32 with an arithmetic
										// shift. Example: 320 gives 10 and -33 gives -2, rounding
										// toward negative infinity.
										this.spawnProjectile((short) this.enemies2[ei].getTemplateIndex(), this.enemies2[ei].getWeaponType(), (byte) 0, originX,
												originY, 0, direction[0] >> 5, direction[1] >> 5, 0, (byte) 0, 0,
												0);
										break;
									}
									default:
										break;
									}
								}
								break;

							case 3:

								if (this.aiTick % 2 == 0) {
									this.enemies2[ei].setPosition(this.enemies2[ei].getX() - 1, this.enemies2[ei].getY() - 1);

								} else {
									this.enemies2[ei].setPosition(this.enemies2[ei].getX() + 1, this.enemies2[ei].getY() + 1);

								}
								if (this.enemies2[ei].getTimer() < 0) {
									this.enemies2[ei].setState((byte) 1);
									this.enemies2[ei].setTimer(4);
								}
								break;

							case 4:

								this.enemies2[ei].setActive(false);
								this.enemies2[ei].setCounter(this.enemies2[ei].getCounter() - 1);
								if (this.enemies2[ei].getCounter() == 290) {
									this.enemies2[ei].setPosition(this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY());
								}
								if (this.enemies2[ei].getCounter() <= 0) {

									this.enemies2[ei].setCounter(10);

									this.enemies2[ei].setState((byte) 5);

									this.enemies2[ei].setPosition(this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY());
									this.spawnEffect((byte) 6, (byte) 0, this.enemies2[ei].getSpawnX(), this.enemies2[ei].getSpawnY(), 0, 0, 0,
											0, (byte) 0, 0, 0);
								}

								break;

							case 5:

								this.enemies2[ei].setActive(false);
								this.enemies2[ei].setCounter(this.enemies2[ei].getCounter() - 1);
								if (this.enemies2[ei].getCounter() <= 0) {

									this.enemies2[ei].setActive(true);
									this.enemies2[ei].setHealth(this.enemies[this.enemies2[ei].getTemplateIndex()].getMaxHealth());
									this.enemies2[ei].setState((byte) 0);
								}
								break;

							default:
								break;
							}

							this.enemies2[ei].setTimer(this.enemies2[ei].getTimer() - 1);

							this.background.queueDraw(ei, 0);
							this.enemies2[ei].update();
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}

					break;


				default:

					break;

				}
			} else {
				this.enemies2[ei].setActive(false);
			}
		}

	}

}
