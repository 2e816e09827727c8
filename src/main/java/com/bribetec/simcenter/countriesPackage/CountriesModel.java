/*
 * Holds a single country name, with a getter but no setter or constructor that fills it.
 */
package com.bribetec.simcenter.countriesPackage;

/**
 * One country of the cached emergency numbers list.
 */
public class CountriesModel {
    private String country;

    public String getCountry() {
        return country;
    }
}
