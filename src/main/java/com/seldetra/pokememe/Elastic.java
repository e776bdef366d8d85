/*
 * Static easing curves that move a value from b toward b + c over duration d, overshooting and
 * settling with an exponentially decaying sine wave. Each method first scales t (to 0..1, or 0..2
 * for in-out). It returns b at t == 0 and b + c when t lands exactly on the end, and otherwise
 * multiplies a power-of-two envelope by a sine of period p shifted by s. The four-argument
 * overloads use c as the amplitude and derive p from d; the six-argument overloads take a and p
 * and derive s from them. Nothing is stored between calls.
 */
package com.seldetra.pokememe;

/**
 * Easing equation functions for an elastic (exponentially decaying sine wave)
 * motion.
 *
 */
public class Elastic {
    /**
     * Default ease-in: p is 30% of d and the shift s is a quarter period, so d = 1 gives p = 0.3
     * and s = 0.075.
     */
    public static float easeIn(float t,
                                  float b,
                                  float c,
                                  float d){
        float s;
        float p;
        float a;
        if (t == 0) return b;  if ((t /= d) == 1) return b + c;  p = d * .3f;
        s = p / 4;          a = c;
        // The t -= 1 inside the pow argument runs before the sine factor is evaluated, so both
        // factors see the shifted t. The envelope 2^(10(t-1)) grows from 1/1024 at the start to 1
        // at the end.
        return (-(a * (float)Math.pow(2, 10 * (t -= 1)) * (float)Math.sin((t * d - s) * (2 * (float)Math.PI) / p )) + b);
    }
    public static float easeIn(float t,
                               float b ,
                               float c,
                               float d,
                               float a,
                               float p) {
        float s;
        if (t==0) return b;
        if ((t /= d) == 1) return b + c;
        // When a is positive and at least |c|, c/a lies within [-1, 1], so asin is defined. A
        // smaller amplitude is replaced by c with a quarter-period shift.
        if (a < Math.abs(c)) { a = c; s = p / 4; }
        else {
            s = (p / (2 * (float)Math.PI)) * (float)Math.asin(c / a);
        }
        return (-(a * (float)Math.pow(2, 10 * (t-= 1)) * (float)Math.sin( (t * d - s) * (2 * Math.PI) / p)) + b);
    }

    public static float easeOut( float t,
                                  float b,
                                  float c,
                                  float d){
        float s;
        float p;
        float a;
        if (t == 0) return b;  if ((t /= d) == 1) return b + c;  p = d * .3f;
        s = p / 4;          a = c;
        // Example with b = 0, c = 100, d = 1, t = 0.5: p = 0.3, s = 0.075 and the envelope is 2^-5
        // = 1/32. The sine argument 0.425·2π/0.3 reduces to 5π/6, whose sine is 0.5, so the result
        // is 101.5625, just past the target.
        return (a * (float)Math.pow(2, -10 * t) * (float)Math.sin( (t * d - s) * (2 * (float)Math.PI) / p ) + c + b);
    };
    public static float easeOut(float t,
                               float b,
                               float c,
                               float d,
                               float a,
                               float p) {
        float s;
        if (t==0) return b;
        if ((t /= d) == 1) return b + c;
        if (a < Math.abs(c)) { a = c; s = p / 4; }
        else s =   (p / (2 * (float)Math.PI)) * (float)Math.asin(c / a);
        return (a * (float)Math.pow(2, -10 * t) * (float)Math.sin((t * d - s) * (2 * (float)Math.PI) / p) + c + b);
    };
    public static float easeInOut(float t,
                                   float b,
                                   float c,
                                   float d){
        float s;
        float p;
        float a;
        // t now runs 0..2 and p is 0.45·d. The two halves meet at t = 1, where the sine argument
        // is -π/2 and each branch evaluates to b + c/2.
        if (t == 0) return b;  if ((t /= d / 2) == 2) return b + c;  p = d * (.3f * 1.5f);
        s = p / 4;          a = c;
        if (t < 1) return -.5f * (a * (float)Math.pow(2, 10 * (t -= 1)) * (float)Math.sin((t * d - s) * (2 * (float)Math.PI) / p)) + b;
        return a * (float)Math.pow(2, -10 * (t -= 1)) * (float)Math.sin((t * d - s) * (2 * (float)Math.PI) / p) * .5f + c + b;
    }
    public static float easeInOut(float t,
                               float b,
                               float c,
                               float d,
                               float a,
                               float p) {
        float s;
        if (t==0) return b;
        if ((t /= d / 2) == 2) return b + c;
        if (a < Math.abs(c)) { a = c; s = p / 4; }
        else s = (p / (2 * (float)Math.PI)) * (float)Math.asin(c / a);
        if (t < 1) return -.5f * (a * (float)Math.pow(2, 10 * (t -= 1)) * (float)Math.sin((t * d - s) * (2 * (float)Math.PI) / p )) + b;
        return a * (float)Math.pow(2, -10 * (t -= 1)) * (float)Math.sin((t * d - s) * (2 * (float)Math.PI) / p ) * .5f + c + b;
    }
}
