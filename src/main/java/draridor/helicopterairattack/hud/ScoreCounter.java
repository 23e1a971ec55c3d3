package draridor.helicopterairattack.hud;

/**
 * Counts rendered frames. current is the number counted in the last whole second; recorded is
 * left to the caller.
 */
public class ScoreCounter {
    public int count;
    public int current;
    public int recorded;
    int framesThisSecond;
    long secondStart = System.nanoTime();

    public void tick() {
        count++;
        framesThisSecond++;
        long now = System.nanoTime();
        if (now - secondStart >= 1000000000L) {
            current = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
    }
}
