/*
 * Two labels a clip can be classified as: music or speech.
 */
package be.zenberel.tarsos.dsp.speechmusicdiscriminator;

public enum ClassificationLabel {

    MUSIC, SPEECH
}
