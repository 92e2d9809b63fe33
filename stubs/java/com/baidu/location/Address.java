// Stand-in for the location SDK's Address: the street address of a fix (null when the client was not asked
// for addresses).
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
