/*
 * Builds the banner list request. Fluent setters record a screen type or a category, optionally
 * with a genre. getSource turns these settings into query parameters, and getRequest sends them
 * through bannerRequestFunction and parses the response's "data" into banners. A screen type takes
 * priority over category and genre. Category and genre ext ids are first looked up through
 * CategoryRequest and GenreRequest so that their numeric ids can be used in the tag filters.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Banner;
import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class BannerRequest extends BaseListRequest<Banner> {
	private static final RequestFunction bannerRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.banner);

	@Nullable
	private String categoryID;
	@Nullable
	private String genreID;
	@Nullable
	private String screenType;

	/**
	 * Returns an unconfigured request. Without further settings, getSource asks only for the
	 * pictures to be expanded.
	 */
	@NonNull
	public static BannerRequest load(){
		return new BannerRequest();
	}

	@NonNull
	@Override
	protected Single<List<Banner>> getRequest() {
		return getSource().map(bannerRequestFunction)
		                  .map(new Function<JSON, List<Banner>>() {
			                  @Override
			                  public List<Banner> apply(@NonNull JSON json) throws Exception {
				                  return Banner.parseList(json.getJSON("data"));
			                  }
		                  });
	}

	/**
	 * Picks the parameters in a fixed order: screen type, then category alone, then category
	 * together with genre, and otherwise no tag filter. Example: genre("films", "drama"),
	 * resolving to ids 5 and 7, gives tags "!category_id:5" and "!genre_id:7".
	 */
	@NonNull
	private Single<RequestSource> getSource() {
		if (screenType != null) {
			return Single.just(RequestSource.simple(
					"tags[eq]", "screen:" + screenType,
					"$expand", "pictures(url)"
			));
		} else if (categoryID != null) {
			Single<Category> category = CategoryRequest.search(categoryID)
			                                           .getRequest()
			                                           .map(BaseListRequest.<Category>searchSingleValue("No category " + categoryID));
			if (genreID == null)
				return category
						.map(new Function<Category, RequestSource>() {
							@Override
							public RequestSource apply(@NonNull Category category) throws Exception {
								return RequestSource.simple(
										"tags[eq]", "!category_id:" + category.id,
										"$expand", "pictures(url)"
								);
							}
						});
			// The genre and category lookups are zipped, so both must succeed before the
			// parameters are built.
			return GenreRequest.search(genreID)
			                   .getRequest()
			                   .map(BaseListRequest.<Genre>searchSingleValue("No genre " + genreID))
			                   .zipWith(category, new BiFunction<Genre, Category, RequestSource>() {
				                   @Override
				                   public RequestSource apply(@NonNull Genre genre, @NonNull Category category) throws Exception {
					                   return RequestSource.simple(
							                   "tags[eq]", "!category_id:" + category.id,
							                   "tags[eq]", "!genre_id:" + genre.id,
							                   "$expand", "pictures(url)"
					                   );
				                   }
			                   });
		} else
			return Single.just(RequestSource.simple(
					"$expand", "pictures(url)"
			));
	}

	/**
	 * A screen type overrides any category or genre in getSource, whatever order the setters were
	 * called in.
	 */
	@NonNull
	public BannerRequest home() {
		screenType = "home";
		return this;
	}

	@NonNull
	public BannerRequest channel() {
		screenType = "channels";
		return this;
	}

	@NonNull
	public BannerRequest catchup() {
		screenType = "catchup";
		return this;
	}

	@NonNull
	public BannerRequest category(@NonNull String categoryID) {
		this.categoryID = categoryID;
		return this;
	}

	/**
	 * Sets both ids. A genre filter is only ever built together with its category.
	 */
	@NonNull
	public BannerRequest genre(@NonNull String categoryID, @NonNull String genreID) {
		this.categoryID = categoryID;
		this.genreID = genreID;
		return this;
	}
}
