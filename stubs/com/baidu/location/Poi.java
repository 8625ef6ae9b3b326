// Stand-in for the Baidu location SDK (see LocationClient): a place near the fix.
package com.baidu.location;

public class Poi {
    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
