/*
 * A concrete ArrayList of Contractor, so the element type is fixed in the class itself.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

public class ContractorList extends ArrayList<Contractor> {
    private static final long serialVersionUID = 1L;
}
