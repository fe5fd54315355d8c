package ir.evtavo.launcher.models;

/**
 * Unzip progress: entries done out of the zip's entry count.
 */
public class DecompressCallbackModel {

    private final int cont;
    private final int maxSize;

    /**
     * cont runs from 1 up to maxSize. Decompress builds one model after each entry.
     */
    public DecompressCallbackModel(int cont, int maxSize) {
        this.cont = cont;
        this.maxSize = maxSize;
    }

    public int getCont() {
        return cont;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
