/*
 * Background thread that creates the place database and fills it from bundled resources in a fixed
 * order, reporting to the canvas as a LoadListener. Descriptor, unit and name tables are read
 * first. Countries come next, with their extra, history and ranking data, and then each other kind
 * of place. Every loadObjects call is followed by a sort of the list it filled, and onLoadComplete
 * runs only after the last sort.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

final class DataLoader extends Thread {
    private final GameContext canvas;

    DataLoader(GameContext parent) {
        this.canvas = parent;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // The places must be set first, because the location panel is built from placesOf.
        GameContext.setPlaces(this.canvas, new PlaceDatabase(this.canvas));
        GameContext.setLocationPanel(this.canvas, new SelectionCallout(this.canvas, GameContext.placesOf(this.canvas)));
        PlaceDatabase g = GameContext.placesOf(this.canvas);
        // The same canvas gets status text and is handed to each loader that takes a listener.
        LoadListener listener = this.canvas;
        // Each status string is set just before the loads it labels.
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_COUNTRIES_LOAD"));
        g.loadDataDescriptor();
        g.loadUnitsDescriptor();
        g.loadCodeNames();
        g.loadDataNames();
        // The number is passed through as the object kind and the array is the grid set to fill;
        // the matching list is sorted right after, with g passed along.
        g.loadObjects("/poi_countries.dat", 0, g.countryGrids, listener);
        RecordSettings.sort(g.countryList, g);
        // Country extras, history and rankings load only after the country list is sorted.
        g.loadCountriesExtra(listener);
        g.loadCountriesHistory(listener);
        g.loadRanking(listener);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_CAPITALS_LOAD"));
        g.loadObjects("/poi_capitals.dat", 2, g.capitalGrids, listener);
        RecordSettings.sort(g.capitalList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_LAKES_LOAD"));
        g.loadObjects("/poi_lakes.dat", 3, g.lakeGrids, listener);
        RecordSettings.sort(g.lakeList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_SEAS_LOAD"));
        g.loadObjects("/poi_seas.dat", 4, g.seaGrids, listener);
        RecordSettings.sort(g.seaList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_PICKS_LOAD"));
        g.loadObjects("/poi_picks.dat", 5, g.mountainGrids, listener);
        RecordSettings.sort(g.mountainList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_RIVERS_LOAD"));
        g.loadObjects("/poi_rivers.dat", 6, g.riverGrids, listener);
        RecordSettings.sort(g.riverList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_CAPES_LOAD"));
        g.loadObjects("/poi_capes.dat", 7, g.capeGrids, listener);
        RecordSettings.sort(g.capeList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_ISLANDS_LOAD"));
        g.loadObjects("/poi_islands.dat", 8, g.islandGrids, listener);
        RecordSettings.sort(g.islandList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_DESERTS_LOAD"));
        g.loadObjects("/poi_deserts.dat", 9, g.desertGrids, listener);
        RecordSettings.sort(g.desertList, g);
        listener.setStatus(WorldAtlasMIDlet.getStrBundle().getString("DATA_CITIES_LOAD"));
        g.loadObjects("/poi_cities.dat", 1, g.cityGrids, listener);
        RecordSettings.sort(g.cityList, g);
        // Called once every list is loaded and sorted; nothing after it touches the database.
        listener.onLoadComplete();
    }
}
