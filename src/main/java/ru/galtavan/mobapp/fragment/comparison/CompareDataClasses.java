/*
 * Plain holders for comparison data. A container holds models, titled groups of fields, and
 * separate lists of compared and equal fields. Each model keeps its attribute values in a
 * string-to-string map, and each field names the group it belongs to.
 */
package ru.galtavan.mobapp.fragment.comparison;

import java.util.ArrayList;
import java.util.HashMap;

public class CompareDataClasses {
    public static class CompareCategory {
        public int id;
        public String file;
        public String alias;
        public String name;
    }
    
    public static class CompareModel {
        public int id;
        public String name;
        public int price;
        public String priceString;
        public int cartState;
        public int favoriteState;
        public String imageURL;
        public HashMap<String, String> values;
    }
    
    public static class CompareField {
        public String name;
        public String group;
    }

    public static class FieldGroupContainer {
        public ArrayList<CompareField> fields;
        public String title;
    }
    
    public static class CompareContainer {
        public ArrayList<FieldGroupContainer> groups;
        public ArrayList<CompareField> compareFields;
        public ArrayList<CompareField> equalsFields;
        public ArrayList<CompareModel> models;
    }
}
