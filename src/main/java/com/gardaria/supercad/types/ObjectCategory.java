/*
 * Enumerates object categories, each with a French display label returned by displayName.
 */
package com.gardaria.supercad.types;

public enum ObjectCategory {

	
    HOUSEHOLD_APPLIANCE("Électroménager"),
    FURNITURE("Mobilier"),
    OFFICE("Bureautique"),
    DRESSING("Vestiaire"),
    ELECTRONICS("Électronic"),
    VESSEL("Récipient"),
    DOOR_WINDOW("Portes et fenêtres"),
    SANITARY("Sanitaire"),
    LIGHTING("Éclairage"),
    OTHER("Divers");

    private final String displayName;

    ObjectCategory(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
    
    /**
     * Matching uses the exact, case-sensitive constant name and not the label. "FURNITURE" gives
     * FURNITURE, while "Mobilier" or null print a stack trace and give OTHER.
     */
    public static ObjectCategory fromString(String value) {
    	try {
    		return ObjectCategory.valueOf(value);
    	}catch(IllegalArgumentException | NullPointerException e) {
    		e.printStackTrace();
    		return OTHER;
    	}
    }
	
}
