/*
 * The id is fixed while the name and code can be edited, and the id decides how the ussd text is
 * read: with id 4, "1234---hello" means sending hello to 1234. CountryAdapter also uses this type,
 * with ussd holding an emergency number.
 */
package com.bribetec.simcenter.simPackage;

/**
 * One code of a SIM. id 1 is a plain USSD, 2 a USSD with P for the PIN, 3 a USSD with N and A
 * for number and amount, 4 an SMS kept as "number---text".
 */
public class SimModel {
    private int id;
    private String name;
    private String ussd;

    public SimModel(int id, String name, String ussd) {
        this.id = id;
        this.name = name;
        this.ussd = ussd;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUssd() {
        return ussd;
    }

    public void setUssd(String ussd) {
        this.ussd = ussd;
    }
}
