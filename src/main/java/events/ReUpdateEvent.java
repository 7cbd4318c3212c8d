package events;

/** Asks the game to update again (MyApplication sends it OnReUpdate). */
public class ReUpdateEvent {
}
