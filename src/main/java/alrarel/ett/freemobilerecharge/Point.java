/*
 * Mutable float pair; toString gives "x, y", for example "1.5, 2.0".
 */
package alrarel.ett.freemobilerecharge;

class Point {
    float x, y;

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
