/*
 * Requires implementers to supply a name and a user type as strings.
 */
package ru.galtavan.mobapp.model;

public interface Priceable {

    String getName();

    String getUserType();
}
