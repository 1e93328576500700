package unnamed;

public class SearchFilter {
	/** all categories; indexes into this array are category indexes */
	public static final String[] categories = {
			"sights", "towns", "nature", "hospitality", "shopping", "traffic", "misc",
	};

	/** selected state for each category */
	public static boolean[] categorySelected = null;

	/** names of the providers */
	public static String[] providerNames = null;
	/** selected state for each provider */
	public static boolean[] providerSelected = null;

	/** names of the categories */
	public static String[] categoryNames = null;

	public static String describeCategories() {
		/*
		Returns possible values:
		* NO_CATEGORY_SELECTED	as a literal for no category selected
		* all	   	as a literal if all categories selected
		* $CATEGORY  comma-separated list
		*/
		boolean allSelected = true;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < categorySelected.length; ++i) {
			if (categorySelected[i]) {
				buf.append(",");
				buf.append(categories[i]);
			} else {
				allSelected = false;
			}
		}
		if (buf.length() != 0) {
			buf.deleteCharAt(0); // delete initial comma
			if (allSelected) {
				// all categories selected are encoded as "all"
				return "all";
			} else {
				return buf.toString();
			}
		} else {
			return "NO_CATEGORY_SELECTED";
		}
	}

	/** are no categories selected? */
	public static boolean noCategorySelected() {
		return noneSelected(categorySelected);
	}

	/** are no providers selected? */
	public static boolean noProviderSelected() {
		return noneSelected(providerSelected);
	}

	/**
	 * Sets the category names. Only the first call with a non-null value has an effect.
	 */
	public static void setCategories(String[] values) {
		if (values != null && categoryNames == null) {
			categoryNames = values;
			categorySelected = new boolean[categoryNames.length];
			for (int i = 0; i < categoryNames.length; ++i) {
				categorySelected[i] = true;

				int ix = categoryNames[i].indexOf(',');
				if (ix != -1) {
					categoryNames[i] = categoryNames[i].substring(ix + 1);
				}
			}
		}
	}

	public static void setProviders(String[] values) {
		if (values != null && providerNames == null) {
			providerNames = values;

			// break ",providerID" portion out of name, initialise selected state
			providerSelected = new boolean[providerNames.length];
			for (int i = 0; i < providerNames.length; ++i) {
				if (providerNames[i].startsWith("default:true,")) {
					providerSelected[i] = true;
				} else {
					providerSelected[i] = false;
				}

				int ix = providerNames[i].indexOf(',');
				if (ix != -1) {
					providerNames[i] = providerNames[i].substring(ix + 1);
				}
			}
		}
	}

	public static String describeProviders() {
		/* Returns possible values:
		  * NO_PROVIDER_SELECTED	as a literal for no provider selected
		  * $ID                 comma-separated list
		  */
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < providerSelected.length; ++i) {
			if (providerSelected[i]) {
				buf.append(",");
				buf.append(providerNames[i]);
			}
		}
		if (buf.length() != 0) {
			buf.deleteCharAt(0); // delete initial comma
			return buf.toString();
		} else {
			return "NO_PROVIDER_SELECTED";
		}
	}

	/** are all controls false? */
	private static boolean noneSelected(boolean[] selected) {
		boolean anySelected = false;
		for (int i = 0; i < selected.length; ++i) {
			if (selected[i]) {
				anySelected = true;
				break;
			}
		}
		return !anySelected;
	}
}
