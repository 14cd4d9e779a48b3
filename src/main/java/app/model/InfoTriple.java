/*
 * Holds three strings, set in the constructor and read through getters or through the public
 * fields, which can also be reassigned directly.
 */
package app.model;

public class InfoTriple {
    public String first,second,third;

    public InfoTriple(String first, String second, String third){
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
