/*
 * id and country are fixed at construction. data stays a JSON string here and is parsed by whoever
 * reads it, so this type never checks its shape.
 */
package com.bribetec.simcenter.ussdPackage;

/**
 * A downloaded country with its SIMs, or a downloaded SIM with its codes, as JSON text in data.
 */
public class UssdModel {
    private int id;
    private String country;
    private String data;

    public UssdModel(int id, String country, String data) {
        this.id = id;
        this.country = country;
        this.data = data;
    }

    public String getCountry() {
        return country;
    }

    public String getData() {
        return data;
    }
}
