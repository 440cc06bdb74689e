// Boss templates and placed bosses; no map places one yet, so they stay unloaded and empty.
public class BossSprite extends Effect2 {
}
