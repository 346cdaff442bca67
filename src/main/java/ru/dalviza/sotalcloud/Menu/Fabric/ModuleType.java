/*
 * Names a screen by a string key that ModuleFabric uses to choose a module class or to find an XML
 * module description. The fixed constants cover the known screens, and custom builds any other
 * key, such as "GenreModule:a:b". Keys with a colon carry arguments that ModuleFabric reads as
 * split parts 1 and 2. Two types are equal when their keys match ignoring case, but ModuleFabric
 * tells several constants apart by identity, so constants that share a key still lead to different
 * modules.
 */
package ru.dalviza.sotalcloud.Menu.Fabric;

import android.support.annotation.NonNull;

public class ModuleType {
	@NonNull public final String key;

	public static final ModuleType MainMenu = new ModuleType("");
	/**
	 * MovieMenu and MovieScreen have the same key and are equal under equals. Only identity checks
	 * in ModuleFabric tell them apart.
	 */
	public static final ModuleType MovieMenu = new ModuleType("CategoryModule:movies:movie");
	public static final ModuleType Player = new ModuleType(""); // тут есть подкапотка
	public static final ModuleType Accounts = new ModuleType("Accounts"); // тут есть подкапотка
	public static final ModuleType Home = new ModuleType("Home");
	public static final ModuleType MovieScreen = new ModuleType("CategoryModule:movies:movie");
	public static final ModuleType SeriesScreen = new ModuleType("CategoryModule:tvseries:series");
	public static final ModuleType KidsScreen = new ModuleType("CategoryModule:cartoons:movie");
	public static final ModuleType MovieInfo = new ModuleType("MovieInfo");
	public static final ModuleType SeriesInfo = new ModuleType("SeriesInfo");
	public static final ModuleType ChannelInfo = new ModuleType("ChannelInfo");
	public static final ModuleType ShowInfo = new ModuleType("ShowInfo");
	public static final ModuleType Channels = new ModuleType("Channels");
	public static final ModuleType EPG = new ModuleType("EPG");
	public static final ModuleType Favorites = new ModuleType("Favorites");
	public static final ModuleType Records = new ModuleType("Records");
	public static final ModuleType CatchUp = new ModuleType("CatchUp");
	public static final ModuleType Search = new ModuleType("");
	public static final ModuleType Settings = new ModuleType("");
	public static final ModuleType ParentalControl = new ModuleType("");
	public static final ModuleType Purchase = new ModuleType("");


	public static ModuleType custom(String key) {
		return new ModuleType(key);
	}

	public static ModuleType NarMovieModule = new ModuleType("");

	/**
	 * The constructor is private, so every instance comes from a constant or from custom.
	 */
	private ModuleType(@NonNull String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ModuleType) {
			ModuleType type = (ModuleType) o;
			// Compares keys only, ignoring case.
			return key.equalsIgnoreCase(type.key);
		}
		return false;
	}
}
