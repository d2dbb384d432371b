package com.taltator.flitrack.vts.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A map the user may choose (mapId 1 is Google Maps, any other OSM) with its map types
 * (normal, satellite ...). The login reply lists them; the chosen one is stored as JSON.
 */
public class MapTypeBean {

    /**
     * It is compared against 1 to choose Google Maps. A missing key reads as 0 and so means OSM.
     */
    @SerializedName("mapId")
    private int mapId;

    @SerializedName("mapName")
    private String mapName;

    @SerializedName("defaultMap")
    private boolean defaultMap;

    /**
     * It is null when the reply has no types key.
     */
    @SerializedName("types")
    private List<TypesEntity> types;

    public int getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public boolean isDefaultMap() {
        return defaultMap;
    }

    /**
     * This is the only setter. A changed flag goes into the JSON whenever the bean is stored.
     */
    public void setDefaultMap(boolean defaultMap) {
        this.defaultMap = defaultMap;
    }

    public List<TypesEntity> getTypes() {
        return types;
    }

    /**
     * One map type: its id (the tile source or Google map type) and name.
     */
    public static class TypesEntity {

        @SerializedName("typeId")
        private int typeId;

        @SerializedName("typeName")
        private String typeName;

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
