/*
 * One saved SIM, as Gson reads it from the default_sims JSON array, for example
 * {"id":0,"name":"A"}. id has no getter.
 */
package com.bribetec.simcenter.homePackage;

/**
 * One entry of "default_sims": a SIM the user keeps, by name.
 */
public class HomeModel {
    private int id;
    private String name;

    public HomeModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
