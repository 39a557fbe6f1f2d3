package unnamed;

/**
 * Orders two objects for RecordSettings.sort: negative, zero or positive.
 */
public interface ObjectComparator {

	int compare(Object obj1, Object obj2);
}
