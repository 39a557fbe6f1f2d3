/*
 * Loads map places from bundled binary resources and searches their names. loadObjects reads one
 * layer file per call, adding each place to that layer's flat list and to a grid bucket chosen by
 * a level byte and by 15-degree latitude and longitude bins. The descriptor loaders fill indexIds
 * and typeById, which loadCountriesExtra and loadRanking need to decode typed values.
 * loadCountriesExtra attaches facts only to countries already in countryList, so the country layer
 * must be loaded first. Loading and searching reuse the same scratch fields (currentPoint,
 * currentGroup).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PlaceDatabase implements ObjectComparator {

    /**
     * Each layer's grids are indexed [level][latitude bin 0-11][longitude bin 0-23], and each
     * bucket holds a Vector of places; a level's 12x24 array and each bucket are created only when
     * the first place lands there.
     */
    public Vector[][][] countryGrids = new Vector[GameContext.zoomLevels.length][][];
    /**
     * cityGrids has one more level than the other layers, and searchInto scans that extra level
     * only when called with extra set, which search does only for cityGrids.
     */
    public Vector[][][] cityGrids = new Vector[GameContext.zoomLevels.length + 1][][];
    public Vector[][][] capitalGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] lakeGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] seaGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] mountainGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] riverGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] capeGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] islandGrids = new Vector[GameContext.zoomLevels.length][][];
    public Vector[][][] desertGrids = new Vector[GameContext.zoomLevels.length][][];
    /**
     * The flat lists keep places in file order; each place is also in exactly one grid bucket of
     * its layer.
     */
    public Vector countryList = new Vector();
    public Vector cityList = new Vector();
    public Vector capitalList = new Vector();
    public Vector lakeList = new Vector();
    public Vector seaList = new Vector();
    public Vector mountainList = new Vector();
    public Vector riverList = new Vector();
    public Vector capeList = new Vector();
    public Vector islandList = new Vector();
    public Vector desertList = new Vector();
    /**
     * Filled only for capitals, keyed by capital rank rather than by any id from the descriptor.
     */
    Hashtable nameById = new Hashtable();
    public SearchForm config;
    public LayersForm palette;
    public Vector searchResults;
    /**
     * Scratch state that loadObjects and searchInto both overwrite.
     */
    private Place currentPoint;
    private Vector currentGroup;
    private int gridX;
    private int gridY;
    private byte kind;
    /**
     * Descriptor ids in file order; a position in this list is the index that nameAt and unitAt
     * take, and it is also the column order of every country's facts vector.
     */
    public Vector indexIds = new Vector();
    /**
     * Maps a descriptor id to its value type code: 0 for int, 1 for float, 2 for long.
     */
    private Hashtable typeById = new Hashtable();
    private Hashtable unitNames = new Hashtable();
    private Hashtable nameStrings = new Hashtable();
    public Hashtable historyById = new Hashtable();
    /**
     * Maps a descriptor id to a Vector of Object[2] pairs: an Integer key, then a value of that
     * id's type.
     */
    public Hashtable rankingById = new Hashtable();
    public Hashtable codeNames = new Hashtable();

    public PlaceDatabase(GameContext gameContext) {
        palette = gameContext.getSettings().layersScreen;
        config = gameContext.getSettings().searchScreen;
    }

    /**
     * Format: an int count, then that many (type, id) int pairs. An IOException prints a trace and
     * keeps the entries read so far.
     */
    public void loadDataDescriptor() {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/data_descriptor.dat"));
        try {
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                int type = input.readInt();
                int id = input.readInt();
                indexIds.addElement(new Integer(id));
                typeById.put(new Integer(id), new Integer(type));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Format: an int count, then (int id, UTF string) pairs. A later duplicate id replaces the
     * earlier string.
     */
    public void loadUnitsDescriptor() {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/units_descriptor.dat"));
        try {
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                unitNames.put(new Integer(input.readInt()), input.readUTF());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    public void loadDataNames() {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/data_names.dat"));
        try {
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                nameStrings.put(new Integer(input.readInt()), input.readUTF());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Progress runs from 0.5 to just under 0.75; with len 100, the last entry reports 0.5 + 99/400
     * = 0.7475.
     */
    public void loadCountriesHistory(LoadListener listener) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/countries_history.dat"));
        try {
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                historyById.put(new Integer(input.readInt()), input.readUTF());
                listener.setProgress(0.5f + ((float) i / ((float) len * 4)));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    public void loadCodeNames() {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/codes_to_names.dat"));
        try {
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                codeNames.put(new Integer(input.readInt()), input.readUTF());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Each record is an int country code followed by one value per indexIds entry, in that order
     * and with a width set by its type. Progress runs from 0.25 to just under 0.5.
     */
    public void loadCountriesExtra(LoadListener listener) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/countries_extra.dat"));
        Hashtable tempTable = new Hashtable();
        try {
            Vector currentVec;
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                int code = input.readInt();
                currentVec = new Vector();

                for (int j = 0; j < indexIds.size(); j++) {
                    Integer type;
                    Integer intVal;
                    Long longVal;
                    Float floatVal;

                    // The type comes from typeById, so loadDataDescriptor must have run; otherwise
                    // the value widths could not be chosen.
                    switch (type = (Integer) typeById.get(indexIds.elementAt(j))) {
                        case 0:
                            intVal = new Integer(input.readInt());
                            // Store as null if no value
                            if (intVal.intValue() != Integer.MIN_VALUE) {
                                currentVec.addElement(intVal);
                            } else {
                                // A sentinel is stored as null rather than skipped, so position j
                                // in the facts vector still lines up with indexIds position j.
                                currentVec.addElement(null);
                            }
                            break;
                        case 1:
                            floatVal = new Float(input.readFloat());
                            // Store as null if no value
                            if (!floatVal.isNaN()) {
                                currentVec.addElement(floatVal);
                            } else {
                                currentVec.addElement(null);
                            }
                            break;
                        case 2:
                            longVal = new Long(input.readLong());
                            // Store as null if no value
                            if (longVal.longValue() != Long.MIN_VALUE) {
                                currentVec.addElement(longVal);
                            } else {
                                currentVec.addElement(null);
                            }
                            break;
                    }
                }
                tempTable.put(new Integer(code), currentVec);
                listener.setProgress(0.25f + ((float) i / ((float) len * 4)));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

        // Each country is matched to its record by countryCode; a country with no record gets null
        // facts.
        for (int i = 0; i < countryList.size(); i++) {
            CountryPlace curr = (CountryPlace) countryList.elementAt(i);
            curr.facts = (Vector) tempTable.get(new Integer(curr.countryCode));
        }
    }

    /**
     * Format: an int count, then per entry an id, a pair count n, and n pairs made of an int key
     * and a value whose width follows the id's type. Progress runs from 0.75 to just under 1.
     */
    public void loadRanking(LoadListener listener) {
        DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/ranking.dat"));
        try {
            int len = input.readInt();
            for (int i = 0; i < len; i++) {
                int id = input.readInt();
                Integer type = (Integer) typeById.get(new Integer(id));
                int secondLen = input.readInt();
                Vector currentVec = new Vector(secondLen);

                for (int j = 0; j < secondLen; j++) {
                    Object[] thisPair = new Object[2];
                    thisPair[0] = new Integer(input.readInt());
                    switch (type) {
                        case 0:
                            thisPair[1] = new Integer(input.readInt());
                            break;
                        case 1:
                            thisPair[1] = new Float(input.readFloat());
                            break;
                        case 2:
                            thisPair[1] = new Long(input.readLong());
                            break;
                    }
                    currentVec.addElement(thisPair);
                }
                rankingById.put(new Integer(id), currentVec);
                listener.setProgress(0.75f + ((float) i / ((float) len * 4)));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The index is a position in indexIds, not an id; the result is null if that id has no name
     * string.
     */
    public final String nameAt(int index) {
        return (String) nameStrings.get(indexIds.elementAt(index));
    }

    public final String unitAt(int index) {
        return (String) unitNames.get(indexIds.elementAt(index));
    }

    /**
     * Format: an int count, then per record a type-specific header, a UTF name, a level byte, and
     * latitude and longitude floats. Type codes 0-9 are country, city, capital, lake, sea,
     * mountain, river, cape, island and desert. A missing resource loads nothing, and an
     * IOException silently ends the loop with the records read so far kept.
     */
    public void loadObjects(String file, int type, Vector[][][] grids, LoadListener listener) {
        InputStream is;
        DataInputStream input;
        if ((is = getClass().getResourceAsStream(file)) != null) {
            input = new DataInputStream(is);
            try {
                int howMuch = input.readInt();

                for (int i = 0; i < howMuch; i++) {
                    switch (type) {
                        case 1:
                            currentPoint = new CityPlace();
                            cityList.addElement(currentPoint);
                            ((CityPlace) currentPoint).population = input.readInt();
                            // The int after a city's population is read only to keep the stream
                            // aligned.
                            input.readInt();
                            break;

                        case 6:
                            currentPoint = new RiverPoint();
                            riverList.addElement(currentPoint);
                            break;

                        case 3:
                            currentPoint = new LakePlace();
                            lakeList.addElement(currentPoint);
                            break;

                        case 8:
                            currentPoint = new IslandPlace();
                            islandList.addElement(currentPoint);
                            break;

                        case 4:
                            currentPoint = new SeaPoint();
                            seaList.addElement(currentPoint);
                            break;

                        case 0:
                            // Country header: short code, float area, int gdp, int population, one
                            // skipped byte, then the capital's int id.
                            currentPoint = new CountryPlace(this);
                            countryList.addElement(currentPoint);
                            ((CountryPlace) currentPoint).countryCode = input.readShort();
                            ((CountryPlace) currentPoint).area = input.readFloat();
                            ((CountryPlace) currentPoint).gdp = input.readInt();
                            ((CountryPlace) currentPoint).population = input.readInt();
                            input.readByte();
                            ((CountryPlace) currentPoint).capitalId = input.readInt();
                            break;

                        case 5:
                            // Peak header: a short elevation followed by a short that is skipped.
                            currentPoint = new PeakPin();
                            mountainList.addElement(currentPoint);

                            ((PeakPin) currentPoint).elevation = input.readShort();
                            input.readShort();
                            break;

                        case 2:
                            // Capital header: population, rank, then a skipped int.
                            currentPoint = new CapitalPlace();
                            capitalList.addElement(currentPoint);
                            ((CapitalPlace) currentPoint).population = input.readInt();
                            ((CapitalPlace) currentPoint).rank = input.readInt();
                            input.readInt();
                            break;

                        case 7:
                            currentPoint = new CapePlace();
                            capeList.addElement(currentPoint);
                            break;

                        case 9:
                            currentPoint = new DesertPlace();
                            desertList.addElement(currentPoint);
                            break;
                    }

                    // The name follows the type header for every layer.
                    currentPoint.name = input.readUTF();

                    // The level byte is the first index into grids, so it must be below
                    // grids.length.
                    kind = input.readByte();
                    // size code for cities is derived from the level, at least 1
                    if (type == 1) {
                        ((CityPlace) currentPoint).sizeCode = (byte) (kind - 2);
                        // sizeCode is level minus 2, raised to at least 1: level 5 gives 3, while
                        // levels 2 and 3 both give 1.
                        if (((CityPlace) currentPoint).sizeCode <= 0) {
                            ((CityPlace) currentPoint).sizeCode = 1;
                        }
                    }
                    currentPoint.latitude = input.readFloat();
                    currentPoint.longitude = input.readFloat();

                    // For example, latitude 52.2 gives (52.2+90)/15.00001, which is bin 9, and
                    // longitude 21.0 gives 201/15.00001, which is bin 13.
                    gridX = latitudeIndex(currentPoint.latitude);
                    gridY = longitudeIndex(currentPoint.longitude);

                    if (type == 2) {
                        // capital names are indexed by rank
                        CapitalPlace capital = (CapitalPlace) currentPoint;
                        nameById.put(new Integer(capital.rank), currentPoint.name);
                    }

                    if (grids[kind] == null) {
                        grids[kind] = new Vector[12][24];
                    }
                    if (grids[kind][gridX][gridY] == null) {
                        // The bucket starts with room for 7 places and grows as needed.
                        grids[kind][gridX][gridY] = new Vector(7);
                    }
                    grids[kind][gridX][gridY].addElement(currentPoint);
                    // pause briefly every 100 entries
                    if (i % 100 == 0) {
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException ex) {
                        }
                    }
                    // Country progress is scaled to 0 through just under 0.25, which lines up with
                    // the 0.25, 0.5 and 0.75 offsets of the later country loaders; other layers
                    // report 0 through just under 1.
                    if (type == 0) {
                        listener.setProgress((float) i / (float) (howMuch * 4));
                    } else {
                        listener.setProgress((float) i / (float) howMuch);
                    }
                }
            } catch (IOException ex) {
            }
            // Both the wrapper and the raw stream are closed, and any close failure is ignored.
            try {
                input.close();
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Fills a new searchResults with the places whose names hold the text: in all ten layers when
     * the search scope is everywhere, else in the layers switched on. Each layer is searched in the
     * grids SelectionCallout shows it from.
     */
    public void search(String text) {
        // The array order matches the layer indexes given to isLayerEnabled and the type codes
        // used by loadObjects: 0 is country and 9 is desert.
        Vector[][][][] layerGrids = { countryGrids, cityGrids, capitalGrids, lakeGrids, seaGrids,
                mountainGrids, riverGrids, capeGrids, islandGrids, desertGrids };
        // Each search starts a new list, so results from the previous search are dropped.
        searchResults = new Vector();
        for (int i = 0; i < layerGrids.length; i++) {
            if (config.searchEverywhere || palette.isLayerEnabled(i)) {
                // This compares references, so only the city grids are searched with their extra
                // level.
                searchInto(text, layerGrids[i], layerGrids[i] == cityGrids);
            }
        }
    }

    /**
     * Appends to searchResults, so that list must already exist, as search ensures. The query is
     * lowercased and stripped of diacritics once; each place name is lowercased and stripped at
     * every comparison, so matching ignores those differences.
     */
    public void searchInto(String search, Vector[][][] grids, boolean extra) {
        search = stripDiacritics(MapController.toLowerCase(search));
        int grouping = extra ? GameContext.zoomLevels.length + 1 : GameContext.zoomLevels.length;
        for (int k = 0; k < grouping; k++) {
            if (grids[k] != null) {
                for (int i = 0; i < 12; i++) {
                    for (int j = 0; j < 24; j++) {
                        currentGroup = grids[k][i][j];
                        if (currentGroup != null) {
                            for (int t = 0; t < currentGroup.size(); t++) {
                                currentPoint = (Place) currentGroup.elementAt(t);
                                if (stripDiacritics(MapController.toLowerCase(currentPoint.name)).indexOf(search) >= 0) {
                                    // Place prefix matches at the top of
                                    // the list
                                    if (stripDiacritics(MapController.toLowerCase(currentPoint.name)).startsWith(search)) {
                                        // k records the grid level where the place was found.
                                        searchResults.insertElementAt(
                                                new SearchResult(
                                                        currentPoint, k),
                                                0);
                                    } else {
                                        searchResults.addElement(
                                                new SearchResult(
                                                        currentPoint, k));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces Polish diacritic characters with their plain Latin
     * counterparts.
     *
     * @param input String to modify.
     * @return Filtered string.
     */
    private static String stripDiacritics(String input) {
        // Each character of oldStr is replaced by the character at the same position in newStr, so
        // both strings must keep equal length. searchInto applies the table only after
        // lowercasing.
        String oldStr = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017c\u017a";
        String newStr = "acelnoszz";
        String tempStr = new String(input);
        for (int i = 0; i < oldStr.length(); i++) {
            tempStr = tempStr.replace(oldStr.charAt(i), newStr.charAt(i));
        }
        return tempStr;
    }

    /**
     * Provides the index (0-11) of the 15-degree latitude bin assigned to a
     * particular latitude value
     *
     * @param latitude latitude in degrees
     * @return bin index
     */
    public static int latitudeIndex(float latitude) {
        int gridX;
        // The divisor is slightly above 15, so latitude 90 gives 180/15.00001 = 11.99998, which
        // truncates to bin 11 rather than 12. The clamps catch anything outside ±90; -110 gives
        // -1.33, which truncates to -1 and is raised to 0.
        gridX = (int) ((latitude + 90) / 15.00001f);
        if (gridX > 11) {
            gridX = 11;
        }
        if (gridX < 0) {
            gridX = 0;
        }
        return gridX;
    }

    /**
     * Provides the index (0-23) of the 15-degree longitude bin assigned to a
     * particular longitude value
     *
     * @param longitude longitude in degrees
     * @return bin index
     */
    public static int longitudeIndex(float longitude) {
        int gridY;
        // Longitude 180 gives 360/15.00001 = 23.99998, which is bin 23; values beyond ±180 are
        // clamped to 0 or 23.
        gridY = (int) ((longitude + 180) / 15.00001f);
        if (gridY > 23) {
            gridY = 23;
        }
        if (gridY < 0) {
            gridY = 0;
        }
        return gridY;
    }

    /**
     * Utility function to compare names in a sort.
     *
     * @param obj1 Place with a name
     * @param obj2 Place with a name
     * @return Result of comparing the two names.
     */
    public final int compare(Object obj1, Object obj2) {
        // Compares names with String.compareTo, which orders by char code: it is case-sensitive
        // and puts every uppercase name before a lowercase one.
        Place p1 = (Place) obj1;
        Place p2 = (Place) obj2;
        return p1.name.compareTo(p2.name);
    }
}
