/*
 * Base for asset list requests. It holds the filter settings set through fluent setters: type,
 * category and genre as a numeric id or ext id, an id list, and a limit that defaults to 20.
 * Subclasses use checkMovie to filter assets locally, and getCategoryRequest and getGenreRequest
 * to turn ext ids into numeric ids, with -1 when neither is set. filterFunction narrows a mixed
 * asset list to one subclass. load returns an AssetRequest.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;

public abstract class BaseAssetRequest extends BaseListRequest<BaseVideoAsset> {
	@Nullable
	protected String
			type,
			categoryExtID,
			genreExtID;
	protected List<Integer> idList;
	/**
	 * limit starts at 20, and limit(null) clears it.
	 */
	protected Integer
			limit = 20,
			categoryID,
			genreID;
	/**
	 * Null when the request was created through the no-argument constructor.
	 */
	protected final List<BaseVideoAsset> updateList;

	public static AssetRequest load() {
		return new AssetRequest();
	}

	protected BaseAssetRequest() {
		this(null);
	}

	protected BaseAssetRequest(List<BaseVideoAsset> updateList) {
		this.updateList = updateList;
	}

	/**
	 * Returns the assets of the caller's asset subtype; others are left out.
	 */
	public static <Type extends BaseVideoAsset> Function<List<BaseVideoAsset>, List<Type>> filterFunction(@NonNull final Class<Type> type) {
		return new Function<List<BaseVideoAsset>, List<Type>>() {
			@Override
			public List<Type> apply(@NonNull List<BaseVideoAsset> list) throws Exception {
				// Each asset goes through Class.cast. Assets that fail the cast are dropped
				// because the exception is swallowed; matching assets keep their order, and null
				// entries pass the cast and are kept.
				List<Type> filtered = new ArrayList<>();
				for (BaseVideoAsset asset : list) {
					try {
						filtered.add(type.cast(asset));
					} catch (Exception e) {

					}
				}
				return filtered;
			}
		};
	}

	public BaseAssetRequest idList(@Nullable List<Integer> idList) {
		this.idList = idList;
		return this;
	}

	public BaseAssetRequest type(@Nullable String type) {
		this.type = type;
		return this;
	}

	public BaseAssetRequest category(@Nullable String categoryExtID) {
		this.categoryExtID = categoryExtID;
		return this;
	}

	public BaseAssetRequest category(@Nullable Integer categoryID) {
		this.categoryID = categoryID;
		return this;
	}

	public BaseAssetRequest genre(@Nullable String genreExtID) {
		this.genreExtID = genreExtID;
		return this;
	}

	public BaseAssetRequest genre(@Nullable Integer genreID) {
		this.genreID = genreID;
		return this;
	}

	public BaseAssetRequest limit(@Nullable Integer limit) {
		this.limit = limit;
		return this;
	}

	/**
	 * Every filter that is set must hold. A type of "series" matches, ignoring case, any
	 * SeriesPackage; any other type must equal movie.type exactly. Example: type "Series" accepts
	 * a SeriesPackage, while type "film" needs movie.type to be "film". Numeric and ext-id filters
	 * for genre or category can both apply at once.
	 */
	protected boolean checkMovie(BaseVideoAsset movie) {
		if (type != null) {
			if (type.equalsIgnoreCase("series")) {
				if (!(movie instanceof SeriesPackage))
					return false;
			} else if (!type.equals(movie.type))
				return false;
		}
		if (genreID != null && !movie.containsGenre(genreID.intValue()))
			return false;
		if (genreExtID != null && !movie.containsGenre(genreExtID))
			return false;
		if (categoryID != null && !movie.containsCategory(categoryID.intValue()))
			return false;
		if (categoryExtID != null && !movie.containsCategory(categoryExtID))
			return false;
		return true;
	}

	@NonNull
	protected Single<Integer> getCategoryRequest() {
		// A numeric id takes priority over an ext id. An ext id costs a category search, and a
		// failed lookup fails the Single with a message naming that ext id.
		if (categoryID != null) {
			return Single.just(categoryID);
		} else if (categoryExtID != null) {
			return CategoryRequest.search(categoryExtID)
			                      .getRequest()
			                      .map(CategoryRequest.searchSingleValue("Category \"" + categoryExtID + "\" not found"))
			                      .map(new Function<Category, Integer>() {
				                      @Override
				                      public Integer apply(@NonNull Category category) throws Exception {
					                      return category.id;
				                      }
			                      });
		}
		// -1 is returned when neither category filter is set.
		return Single.just(-1);
	}

	@NonNull
	protected Single<Integer> getGenreRequest() {
		// Same priority as getCategoryRequest, with a genre search for the ext id and -1 when
		// neither genre filter is set.
		if (genreID != null) {
			return Single.just(genreID);
		} else if (genreExtID != null) {
			return GenreRequest.search(genreExtID)
			                   .getRequest()
			                   .map(CategoryRequest.searchSingleValue("Genre \"" + genreExtID + "\" not found"))
			                   .map(new Function<Genre, Integer>() {
				                   @Override
				                   public Integer apply(@NonNull Genre genre) throws Exception {
					                   return genre.id;
				                   }
			                   });
		}
		return Single.just(-1);
	}
}
