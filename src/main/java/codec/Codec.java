/*
 * Converts values of type D to type P and back again.
 */
package codec;

public interface Codec<P,D>{
    P encode(D d);
    D decode(P p);
}
