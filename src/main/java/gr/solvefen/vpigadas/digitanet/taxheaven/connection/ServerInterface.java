/*
 * Declares the content server's endpoints. Each is resolved against ServerClient's base URL and
 * returns the raw response body as an RxJava Observable. Content lookups are form-encoded POSTs in
 * which every map entry becomes one form field. The three RSS feeds and the previous, current and
 * next calendar months are plain GETs with no parameters.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.connection;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The content server's calls. The JSON calls post every parameter that their callers put in the
 * map; the RSS calls take none.
 */
public interface ServerInterface {

    /**
     * Retrofit requires FormUrlEncoded for FieldMap to be accepted, and each key in the map
     * becomes a field name.
     */
    @FormUrlEncoded
    @POST("latest_news")
    Observable<ResponseBody> getLatestNews(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("law_categories")
    Observable<ResponseBody> getCategoryLaws(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("news_categories")
    Observable<ResponseBody> getNewsCategories(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("laws")
    Observable<ResponseBody> getLaws(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("law_titles")
    Observable<ResponseBody> getLawTitles(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("law_info")
    Observable<ResponseBody> getLawInfo(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("news")
    Observable<ResponseBody> getNews(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("circulars")
    Observable<ResponseBody> getCirculars(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("circular_info")
    Observable<ResponseBody> getCirculaInfo(@FieldMap Map<String, String> parameters);

    /**
     * The paths have no leading slash, so Retrofit appends them to the base URL's path. This is
     * why the base URL has to end in a slash.
     */
    @GET("rss/almanak")
    Observable<ResponseBody> getAlmanak();

    @GET("rss/seminaria")
    Observable<ResponseBody> getSeminaria();

    @GET("rss/epikaira")
    Observable<ResponseBody> getEpikairaThemata();

    /**
     * The three calendar calls differ only in their path segment.
     */
    @GET("calendar/previous")
    Observable<ResponseBody> getPreviousCalendar();

    @GET("calendar/current")
    Observable<ResponseBody> getCurrentCalendar();

    @GET("calendar/next")
    Observable<ResponseBody> getNextCalendar();
}
