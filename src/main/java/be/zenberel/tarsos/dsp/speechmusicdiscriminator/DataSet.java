/*
 * Exposes a label plus arrays of means, variances and descriptions.
 */
package be.zenberel.tarsos.dsp.speechmusicdiscriminator;

public interface DataSet {

    String label();

    double[] means();

    double[] variances();

    String[] descriptions();
}
