/*
 * Computes frequency-response curves for an equalizer display by sampling points at a 48 kHz rate
 * and summing filter responses point by point. The first countAxisXY reads one channel from the
 * ProfileManager singleton and writes into its shared arrays: the high-pass and low-pass crossover
 * curves, then the channel's x and y curves, where y is HP plus LP plus every PEQ band. The second
 * overload uses only the Eq array it is given, touches no shared state, and returns the x values
 * and the summed band response as floats. Both take their x points from one getFreqDots call and
 * pass the same points to every filter call.
 */
package com.cyvotra.gsound.manager;

import com.cyvotra.gsound.dsp2.DspCommandManager;
import com.cyvotra.gsound.entity.Crossover;
import com.cyvotra.gsound.entity.Eq;

import java.lang.reflect.Array;
import java.util.Arrays;

public class EqualizerManager {
    private static final String TAG = EqualizerManager.class.getSimpleName();
    private DspCommandManager commandManager = null;

    public EqualizerManager() {
        commandManager = new DspCommandManager();
    }

    /**
     * index selects the ProfileManager channel whose curves are rewritten. bypassAll zeroes each
     * band's gain, but the crossover still applies. The loops run over the shared arrays' lengths
     * while reading arrays of requestDots entries, so those lengths must not exceed requestDots.
     */
    public void countAxisXY(int index,boolean bypassAll,int requestDots) {
        ProfileManager profileManager=ProfileManager.getInstance();

        double[] peqRespone = new double[requestDots];
        double[] xAxis = new double[requestDots];
        // The xAxis points filled here are reused by both crossover filters and by every band
        // below, so all curves line up point for point.
        commandManager.getFreqDots(48000.0, requestDots, xAxis);
        double[] crossoverHPResponse=new double[requestDots];
        double[] crossoverLPResponse=new double[requestDots];

        Crossover crossover=profileManager.getChannel(index).crossover;
        // A bypassed filter contributes a flat zero curve, so it drops out of the sum below.
        if (crossover.getHPBypass() == 1) {
            Arrays.fill(profileManager.yAxisHP, 0.0f);
        } else {
            int nOrder = crossover.getHPSlope();
            double Fs = crossover.getHPFs();
            // The HP branch passes 2 as the first argument to genFilter, and the LP branch passes
            // 1.
            commandManager.genFilter(2, 48000.0, Fs, nOrder, crossover.getHPType(), requestDots, xAxis, crossoverHPResponse);
            for (int i = 0; i < profileManager.yAxisHP.length; i++) {
                profileManager.yAxisHP[i] = crossoverHPResponse[i];
            }
        }

        if (crossover.getLPBypass() == 1) {
            Arrays.fill(profileManager.yAxisLP,0.0f);
        } else {
            int nOrder = crossover.getLPSlope();
            double Fs = crossover.getLPFs();
            commandManager.genFilter(1, 48000.0, Fs, nOrder, crossover.getLPType(), requestDots, xAxis, crossoverLPResponse);
            for (int i = 0; i < profileManager.yAxisLP.length; i++) {
                profileManager.yAxisLP[i] = crossoverLPResponse[i];
            }
        }

        // With no bands the loop never runs, so this channel's x and y curves keep their old
        // values and are not even reset to the crossover sum.
        int eqSize = profileManager.getChannel(index).eqArray.length;
        for (int j = 0; j < eqSize; j++) {
            Eq currentEq=profileManager.getChannel(index).eqArray[j];

            if (bypassAll) {
                commandManager.getPeqDots(48000.0, currentEq.freq, 0.0, currentEq.eqFactor, xAxis, peqRespone, requestDots);
            } else {
                // A disabled band is drawn with zero gain but keeps its frequency and factor.
                commandManager.getPeqDots(48000.0, currentEq.freq, currentEq.enable?currentEq.gain:0.0, currentEq.eqFactor, xAxis, peqRespone, requestDots);
            }
            for (int i = 0; i < profileManager.xAxisCurrent[index].length; i++) {
                // The first band seeds the curve with x values and LP+HP, and each band then adds
                // its response. For example, with HP −3, LP 0 and bands +2 and −1 at one point, y
                // = −3 + 0 + 2 − 1 = −2.
                if (j == 0) {
                    profileManager.xAxisCurrent[index][i] = xAxis[i];
                    profileManager.yAxisCurrent[index][i]=profileManager.yAxisLP[i]+profileManager.yAxisHP[i];
                }
                profileManager.yAxisCurrent[index][i]=profileManager.yAxisCurrent[index][i]+peqRespone[i];
            }
        }
    }

    /**
     * Returns {x, y} for the given bands. Unlike the channel overload, it uses every band's gain
     * without checking its enable flag. With bypassAll, or with an empty array, y stays all zero.
     */
    public float[][] countAxisXY(boolean bypassAll,int requestDots,Eq[] mEqArray) {
        double[] peqRespone = new double[requestDots];
        double[] xAxis = new double[requestDots];
        float[] xAxisCurrent = new float[requestDots];
        float[] yAxisCurrent = new float[requestDots];
        float[][] ret = new float[2][requestDots];

        commandManager.getFreqDots(48000.0, requestDots, xAxis);
        // Narrows each double frequency to float for the returned curve.
        for (int i = 0; i < xAxisCurrent.length; i++) {
            xAxisCurrent[i] = (float) xAxis[i];
        }

        if(bypassAll){
            Arrays.fill(yAxisCurrent, 0.0f);
        } else {
            for (int j = 0; j < mEqArray.length; j++) {
                commandManager.getPeqDots(48000.0, mEqArray[j].freq, mEqArray[j].gain, mEqArray[j].eqFactor, xAxis, peqRespone, requestDots);
                for (int i = 0; i < xAxisCurrent.length; i++) {
                    if (j == 0) {
                        yAxisCurrent[i] = 0.0f;
                    }
                    yAxisCurrent[i] += peqRespone[i];
                }
            }
        }
        // These replace the rows allocated with ret, so the caller gets the local arrays
        // themselves.
        ret[0] = xAxisCurrent;
        ret[1] = yAxisCurrent;
        return ret;
    }
}
