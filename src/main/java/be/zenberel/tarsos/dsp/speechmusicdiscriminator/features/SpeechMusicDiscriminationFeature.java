/*
 * Describes a named feature that reports a trained mean and variance per classification label and
 * computes its value from an audio event.
 */
package be.zenberel.tarsos.dsp.speechmusicdiscriminator.features;

import be.zenberel.tarsos.dsp.AudioEvent;
import be.zenberel.tarsos.dsp.speechmusicdiscriminator.ClassificationLabel;

import java.util.List;

public interface SpeechMusicDiscriminationFeature {

    String name();

    double trainedMean(ClassificationLabel label);

    double trainedVariance(ClassificationLabel label);

    double calculateFeature(final AudioEvent audioEvent, final List<Double> mean,
            final List<Double> variance);
}
