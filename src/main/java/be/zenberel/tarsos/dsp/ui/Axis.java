package be.zenberel.tarsos.dsp.ui;

/**
 * Helper class to indicate either the horizontal or vertical axis.
 */
public enum Axis {

    /**
     * Refers to the horizontal axis
     */
    X,
    /**
     * Refers to the vertical axis
     */
    Y;
    /**
     * true if this value refers to the X axis
     * 
     * @return true if this value refers to the X axis
     */
    boolean isHorizontal() {
        return this == X;
    }
}
