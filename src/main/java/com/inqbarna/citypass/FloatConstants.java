/*
 * Holds one fixed latitude and longitude pair as shared interface constants.
 */
package com.inqbarna.citypass;

public interface FloatConstants {

    double FakeLatitude = -33.409618;
    double FakeLongitude = -70.567799;

}
