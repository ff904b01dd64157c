package com.zenvozo.kadastr.ui.screen.main.panel;

/**
 * The format the panel shows coordinates in, one for the whole app.
 */
public class CoordinateTypeManager {

    private static CoordinateType coordinateType = CoordinateType.DD;

    public static CoordinateType getCoordinateType() {
        return coordinateType;
    }

    public enum CoordinateType {
        // degrees, minutes, seconds
        DMS,
        // decimal degrees
        DD;

        public static void switchCoordinateType() {
            coordinateType = coordinateType == DD ? DMS : DD;
        }
    }
}
