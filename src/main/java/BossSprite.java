// A boss placed on a map, copied from its template; it draws and updates as an Effect2.
public class BossSprite extends Effect2 {
}
