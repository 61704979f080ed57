/*
 * Contract for getting, loading and saving a comparison container, and for listing the categories
 * that loadCompareContainer accepts.
 */
package ru.galtavan.mobapp.fragment.comparison;

import java.util.ArrayList;

public interface ICompareHelper {
    public CompareDataClasses.CompareContainer getCompareContainer();
    public CompareDataClasses.CompareContainer loadCompareContainer(CompareDataClasses.CompareCategory compareCategory);
    
    public ArrayList<CompareDataClasses.CompareCategory> getCompareCategories();
    
    public void saveCompareContainer(CompareDataClasses.CompareContainer container);
}
