/*
 * Supplies the app's localized strings and the user's chosen language through one shared instance.
 * On first use it reads per-language string maps from a bundled plist resource. It then rebuilds
 * the language list from a row-based JSON table, which is either text obtained from FilesUtility
 * for the remote URL or the embedded copy, and keeps plist strings for any keys the table lacks.
 * The chosen language code is stored through DataManager, can be narrowed by a per-operator
 * allow-list, and weakly held listeners are told when it changes. Static helpers look up text by
 * ID and map raw server error messages to localized text IDs.
 */
package ru.dalviza.sotalcloud.Utility.Data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalviza.sotalcloud.BuildConfig;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.FilesUtility;

/**
 * The private constructor makes shared the only instance. The table text, the operator allow-list,
 * the error map and the Gson parser are static fields. The locale list, the listener list and the
 * parse flag are instance fields of that single instance, so in practice all of this state is
 * process-wide.
 */
public class LocaleService {

    /**
     * Static fields are initialized in textual order, so shared is built before gson,
     * errorTextToTextIDMap and the static block at the end of the class have run. The constructor
     * must therefore touch only instance fields. Those fields' initializers, including
     * allLocaleList, listenerList and dataIsParsed, run before the constructor body no matter
     * where they appear in the class.
     */
    @NonNull public static final LocaleService shared = new LocaleService();

    // список всех локалей
    private volatile List<Locale> allLocaleList = new ArrayList<>();
    /**
     * Holds the code that getCurrentLocale last read from storage, or the code changeCurrentLocale
     * last wrote. It is copied before any allow-list correction, so it can be null when nothing
     * has been saved yet and no allow-list forced a save. It can also hold a code in whatever
     * letter case storage returned.
     */
    public String lastSettedLocaleCode;

    /**
     * Mirrors the JSON body of a Google Sheets values response, which Gson fills by field name.
     * Only values is read by the merge. It is row-major: row 0 holds the column codes, row 1 holds
     * the display names, and each later row holds a string key followed by one translation for
     * each locale column.
     */
    public static class ServerLocalizationStruct {
        /**
         * Cell range text, such as the range declared at the top of the embedded copy.
         */
        String range;
        /**
         * Describes the layout of values. The embedded copy declares ROWS, which is the row-major
         * shape the merge code indexes.
         */
        String majorDimension;
        /**
         * The outer list holds rows and each inner list holds one row's cells. The merge loops
         * over each row's own size. A row shorter than the codes row therefore leaves the trailing
         * locales without that key, and they fall back to plist text or to the raw ID.
         */
        ArrayList<ArrayList<String>> values;
    }

    // языки, доступные для текущего оператора
    static ArrayList<String> visibleForThisOperatorLocalizationLanguages;


    /**
     * Remote source of the localisation table. prepareLocalizationFromServer passes it, together
     * with the file name below, to FilesUtility.prepareJsonFromUrl.
     */
    static final String urlLocalisation = "https://sheets.googleapis.com/v4/spreadsheets/SPREADSHEET_ID/values/locale?key=API_KEY";
    /**
     * File name passed with the URL to FilesUtility.prepareJsonFromUrl in
     * prepareLocalizationFromServer.
     */
    static String serverLocalisationCacheFileName = "LocalisationCacheFile.json";
    /**
     * Table text that the merge parses. It stays null until prepareLocalizationFromServer runs.
     * That method always leaves a non-null value here: either the non-empty text it obtained or
     * the embedded copy.
     */
    static String localesationJsonFromServer = null;
    /**
     * Embedded table in the same shape as ServerLocalizationStruct. It is used when FilesUtility
     * returns nothing non-empty, or when parsing the stored text throws. The columns are
     * locale_id, en, ru, es, az, ru_con, pus and ar, and the second row carries the display names.
     * Empty cells, such as the es column of sign_in_confirm_pass_placeholder, are stored as empty
     * strings and returned as-is. The key no_entitlement appears in two rows, so the later row's
     * text is the one left in each map.
     */
    static String localCopyOfServerLocale =
            "{" +
                    "  \"range\": \"locale!A1:AB1000\"," +
                    "  \"majorDimension\": \"ROWS\"," +
                    "  \"values\": [" +
                    "    [" +
                    "      \"locale_id\"," +
                    "      \"en\"," +
                    "      \"ru\"," +
                    "      \"es\"," +
                    "      \"az\"," +
                    "      \"ru_con\"," +
                    "      \"pus\"," +
                    "      \"ar\"" +
                    "    ]," +
                    "    [" +
                    "      \"version=12\"," +
                    "      \"English\"," +
                    "      \"Русский\"," +
                    "      \"Espaniol\"," +
                    "      \"Azərbaycan dili\"," +
                    "      \"Sample\"," +
                    "      \"انګلیسي\"," +
                    "      \"اللغة الإنجليزية\"" +
                    "    ]," +
                    "    [" +
                    "      \"sign_in_login_placeholder\"," +
                    "      \"Login\"," +
                    "      \"Логин\"," +
                    "      \"Usuario\"," +
                    "      \"Giriş\"," +
                    "      \"Логин\"," +
                    "      \"ننوتل\"," +
                    "      \"تسجيل الدخول\"" +
                    "    ]," +
                    "    [" +
                    "      \"sign_in_pass_placeholder\"," +
                    "      \"Password\"," +
                    "      \"Пароль\"," +
                    "      \"Clave\"," +
                    "      \"Şifrə\"," +
                    "      \"Пароль\"," +
                    "      \"رمز\"," +
                    "      \"كلمة المرور\"" +
                    "    ]," +
                    "    [" +
                    "      \"sign_in_title\"," +
                    "      \"Sign in\"," +
                    "      \"Войти\"," +
                    "      \"Registrarse\"," +
                    "      \"Daxil olmaq\"," +
                    "      \"Войти\"," +
                    "      \"ننوتل\"," +
                    "      \"تسجيل الدخول\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_home\"," +
                    "      \"Home\"," +
                    "      \"Главная\"," +
                    "      \"Inicio\"," +
                    "      \"Ana səhifə\"," +
                    "      \"Главная\"," +
                    "      \"کورپاڼه\"," +
                    "      \"الصفحة الرئيسية\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_channels\"," +
                    "      \"TV Channels\"," +
                    "      \"ТВ Каналы\"," +
                    "      \"Canales de TV\"," +
                    "      \"TV Kanallar\"," +
                    "      \"Конференц-зал\"," +
                    "      \"TVچینل\"," +
                    "      \"قنوات التلفزيون\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_epg\"," +
                    "      \"TV Guide\"," +
                    "      \"Программа\"," +
                    "      \"Guía de TV\"," +
                    "      \"TV Proqramı\"," +
                    "      \"Программа\"," +
                    "      \"TVلارښود\"," +
                    "      \"دليل التلفزيون\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_movies\"," +
                    "      \"Movies\"," +
                    "      \"Фильмы\"," +
                    "      \"Películas\"," +
                    "      \"Filmlər\"," +
                    "      \"Архив\"," +
                    "      \"فلمونه\"," +
                    "      \"الأفلام\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_series\"," +
                    "      \"TV Series\"," +
                    "      \"Сериалы\"," +
                    "      \"Series\"," +
                    "      \"Seriallar\"," +
                    "      \"Направления\"," +
                    "      \"TVسیریالونه\"," +
                    "      \"المسلسلات التلفزيونية\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_cartoons\"," +
                    "      \"Kids\"," +
                    "      \"Детские\"," +
                    "      \"Niños\"," +
                    "      \"Uşaqlar üçün\"," +
                    "      \"Детские\"," +
                    "      \"ماشومان\"," +
                    "      \"الأطفال\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_favorites\"," +
                    "      \"Favorites\"," +
                    "      \"Избранные\"," +
                    "      \"Favoritos\"," +
                    "      \"Seçilmişlər\"," +
                    "      \"Избранные\"," +
                    "      \"ښوښې\"," +
                    "      \"المفضلات\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_records\"," +
                    "      \"Records\"," +
                    "      \"Записи\"," +
                    "      \"Grabaciones\"," +
                    "      \"Təkrar izləmək\"," +
                    "      \"Записи\"," +
                    "      \"ثبتونې\"," +
                    "      \"التسجيلات\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_catchup\"," +
                    "      \"Catch Up\"," +
                    "      \"Недавнее\"," +
                    "      \"Catch Up\"," +
                    "      \"TV Arxiv\"," +
                    "      \"Недавнее\"," +
                    "      \"تعقیببول\"," +
                    "      \"المشاهدة عبر الإنترنت\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_see_all_button\"," +
                    "      \"SEE ALL \\u003e\"," +
                    "      \"ПОКАЗАТЬ ВСЕ \\u003e\"," +
                    "      \"VER TODO \\u003e\"," +
                    "      \"HAMISINI GÖSTƏR \\u003e\"," +
                    "      \"ПОКАЗАТЬ ВСЕ \\u003e\"," +
                    "      \"ټول وګورئ\\u003c\"," +
                    "      \"عرض الكل \\u003e\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_my_tv_right_button\"," +
                    "      \"TV Guide\"," +
                    "      \"ТВ Программа\"," +
                    "      \"VER TODO \\u003e\"," +
                    "      \"TV Proqramı\"," +
                    "      \"Программа\"," +
                    "      \"TVلارښود\"," +
                    "      \"دليل التلفزيون\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_live_right_button\"," +
                    "      \"SEE SCHEDULE \\u003e\"," +
                    "      \"ПОКАЗАТЬ РАСПИСАНИЕ \\u003e\"," +
                    "      \"VER PROGRAMACIÓN \\u003e\"," +
                    "      \"PROQRAMI GÖSTƏR \\u003e\"," +
                    "      \"ПОКАЗАТЬ РАСПИСАНИЕ \\u003e\"," +
                    "      \"مهال ویش وګورئ \\u003c\"," +
                    "      \"عرض جدول البرامج \\u003e\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_catchup_right_button\"," +
                    "      \"SEE CATCH UP \\u003e\"," +
                    "      \"ПОКАЗАТЬ НЕДАВНЕЕ \\u003e\"," +
                    "      \"VER CATCH UP \\u003e\"," +
                    "      \"TV ARXİVİ GÖSTƏR \\u003e\"," +
                    "      \"ПОКАЗАТЬ НЕДАВНЕЕ \\u003e\"," +
                    "      \"تعقیبونې وګورئ\\u003c\"," +
                    "      \"عرض ما يمكن مشاهدته عبر الإنترنت \\u003e\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_records_right_button\"," +
                    "      \"SEE RECORDS \\u003e\"," +
                    "      \"ПОКАЗАТЬ ЗАПИСИ \\u003e\"," +
                    "      \"VER GRABACIONES \\u003e\"," +
                    "      \"YAZILMIŞLARI GÖSTƏR \\u003e\"," +
                    "      \"ПОКАЗАТЬ ЗАПИСИ \\u003e\"," +
                    "      \"ثبتوني وګورئ\\u003c\"," +
                    "      \"عرض التسجيلات \\u003e\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_live\"," +
                    "      \"Live\"," +
                    "      \"Прямая трансляция\"," +
                    "      \"Vivo\"," +
                    "      \"Canlı\"," +
                    "      \"Прямая трансляция\"," +
                    "      \"ژوندۍ بڼه\"," +
                    "      \"بث مباشر\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_featured\"," +
                    "      \"Featured\"," +
                    "      \"Рекомендованные\"," +
                    "      \"Destacados\"," +
                    "      \"Tövsiyəli\"," +
                    "      \"Рекомендованные\"," +
                    "      \"ډیر کتل شوي\"," +
                    "      \"البرامج المميزة\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_catchup\"," +
                    "      \"Catch Up\"," +
                    "      \"Недавнее\"," +
                    "      \"Catch Up\"," +
                    "      \"TV Arxiv\"," +
                    "      \"Недавнее\"," +
                    "      \"تعقیببول\"," +
                    "      \"المشاهدة عبر الإنترنت\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_lastwatched\"," +
                    "      \"Recently Watched\"," +
                    "      \"Недавно просмотренные\"," +
                    "      \"Últimos Vistos\"," +
                    "      \"Son izlənənlər\"," +
                    "      \"Недавно просмотренные\"," +
                    "      \"تازه کتل شوي\"," +
                    "      \"آخر ما تم مشاهدته\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_lastrecorded\"," +
                    "      \"Last recorded\"," +
                    "      \"Последние записи\"," +
                    "      \"Últimos Grabados\"," +
                    "      \"Son yazılanlar\"," +
                    "      \"Последние записи\"," +
                    "      \"آخری ځل ثبت\"," +
                    "      \"آخر التسجيلات\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_favorites\"," +
                    "      \"Favorites\"," +
                    "      \"Избранные\"," +
                    "      \"Favoritos\"," +
                    "      \"Seçilmişlər\"," +
                    "      \"Избранные\"," +
                    "      \"ښوښې\"," +
                    "      \"المفضلات\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_mytv\"," +
                    "      \"My TV\"," +
                    "      \"Мое ТВ\"," +
                    "      \"MI TV\"," +
                    "      \"Mənim TV\"," +
                    "      \"Мои Трансляции\"," +
                    "      \"زما TV\"," +
                    "      \"العروض التلفزيونية المفضلة لدي\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_movies\"," +
                    "      \"Movies\"," +
                    "      \"Фильмы\"," +
                    "      \"Películas\"," +
                    "      \"Filmlər\"," +
                    "      \"Архив\"," +
                    "      \"فلمونه\"," +
                    "      \"الأفلام\"" +
                    "    ]," +
                    "    [" +
                    "      \"home_series\"," +
                    "      \"TV Series\"," +
                    "      \"Сериалы\"," +
                    "      \"Series\"," +
                    "      \"Seriallar\"," +
                    "      \"Направления\"," +
                    "      \"TVسیریالونه\"," +
                    "      \"المسلسلات التلفزيونية\"" +
                    "    ]," +
                    "    [" +
                    "      \"tv_schedule_element\"," +
                    "      \"No schedule\"," +
                    "      \"Нет расписания\"," +
                    "      \"Sin Programación\"," +
                    "      \"Proqram yoxdur\"," +
                    "      \"Нет расписания\"," +
                    "      \"مهال ویش نشته\"," +
                    "      \"لا يوجد جدول\"" +
                    "    ]," +
                    "    [" +
                    "      \"other_assets_title\"," +
                    "      \"Other\"," +
                    "      \"Другое\"," +
                    "      \"Otros\"," +
                    "      \"Digər\"," +
                    "      \"Другое\"," +
                    "      \"نور\"," +
                    "      \"أخرى\"" +
                    "    ]," +
                    "    [" +
                    "      \"all_assets_title\"," +
                    "      \"All\"," +
                    "      \"Все\"," +
                    "      \"Todo\"," +
                    "      \"Hamısı\"," +
                    "      \"Все\"," +
                    "      \"ټول\"," +
                    "      \"الكل\"" +
                    "    ]," +
                    "    [" +
                    "      \"epg_all_channels\"," +
                    "      \"All channels\"," +
                    "      \"Все каналы\"," +
                    "      \"Todos Los Canales\"," +
                    "      \"Bütün kanallar\"," +
                    "      \"Все залы\"," +
                    "      \"ټول چینلونه\"," +
                    "      \"كل القنوات\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_title_scheduled\"," +
                    "      \"Scheduled\"," +
                    "      \"Ожидают записи\"," +
                    "      \"Programado\"," +
                    "      \"Yazılmalı olanlar\"," +
                    "      \"Ожидают записи\"," +
                    "      \"مهال ویش\"," +
                    "      \"تم الإدراج في جدول البرامج\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_title_recording\"," +
                    "      \"Recording\"," +
                    "      \"Записываются\"," +
                    "      \"Grabaciones\"," +
                    "      \"Yazılır\"," +
                    "      \"Записываются\"," +
                    "      \"ثبتیږي\"," +
                    "      \"يتم التسجيل\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_title_recorded\"," +
                    "      \"Recorded\"," +
                    "      \"Записанное\"," +
                    "      \"Grabados\"," +
                    "      \"yaddaşa yazılanlar\"," +
                    "      \"Записанное\"," +
                    "      \"ثبت شوي\"," +
                    "      \"تم التسجيل\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_unlimited_storage\"," +
                    "      \"UNLIMITED RECORDS\"," +
                    "      \"БЕЗЛИМИТНЫЕ ЗАПИСИ\"," +
                    "      \"REGISTROS ILIMITADOS\"," +
                    "      \"LİMİTSİZ YAZILAR\"," +
                    "      \"БЕЗЛИМИТНЫЕ ЗАПИСИ\"," +
                    "      \"نامحدوده ثبتونه\"," +
                    "      \"تسجيلات غير محدودة\"" +
                    "    ]," +
                    "    [" +
                    "      \"role\"," +
                    "      \"Starring\"," +
                    "      \"В ролях\"," +
                    "      \"Roles\"," +
                    "      \"Rollarda\"," +
                    "      \"Участники\"," +
                    "      \"ستوري\"," +
                    "      \"الأبطال\"" +
                    "    ]," +
                    "    [" +
                    "      \"operator\"," +
                    "      \"Operator\"," +
                    "      \"Оператор\"," +
                    "      \"Operadores\"," +
                    "      \"Operator\"," +
                    "      \"Оператор\"," +
                    "      \"چلوونکۍ\"," +
                    "      \"مصور\"" +
                    "    ]," +
                    "    [" +
                    "      \"assembly\"," +
                    "      \"Assembly\"," +
                    "      \"Монтаж\"," +
                    "      \"Ensamble\"," +
                    "      \"Montaj\"," +
                    "      \"Монтаж\"," +
                    "      \"اسمبلی\"," +
                    "      \"مونتاج\"" +
                    "    ]," +
                    "    [" +
                    "      \"actor\"," +
                    "      \"Actor\"," +
                    "      \"Актер\"," +
                    "      \"Actor\"," +
                    "      \"Aktyor\"," +
                    "      \"Актер\"," +
                    "      \"اداکار\"," +
                    "      \"ممثل\"" +
                    "    ]," +
                    "    [" +
                    "      \"artist\"," +
                    "      \"Artist\"," +
                    "      \"Художник\"," +
                    "      \"Artista\"," +
                    "      \"Rəssam\"," +
                    "      \"Художник\"," +
                    "      \"هندمند\"," +
                    "      \"فنان\"" +
                    "    ]," +
                    "    [" +
                    "      \"director\"," +
                    "      \"Director\"," +
                    "      \"Режиссер\"," +
                    "      \"Director\"," +
                    "      \"Rejissor\"," +
                    "      \"Режиссер\"," +
                    "      \"ډایریکټر\"," +
                    "      \"مخرج\"" +
                    "    ]," +
                    "    [" +
                    "      \"scenario\"," +
                    "      \"Scenario\"," +
                    "      \"Сценарий\"," +
                    "      \"Escenario\"," +
                    "      \"Ssenarist\"," +
                    "      \"Сценарий\"," +
                    "      \"حالت\"," +
                    "      \"السيناريو\"" +
                    "    ]," +
                    "    [" +
                    "      \"composer\"," +
                    "      \"Composer\"," +
                    "      \"Композитор\"," +
                    "      \"Compositor\"," +
                    "      \"Bəstəkar\"," +
                    "      \"Композитор\"," +
                    "      \"کمپوزر\"," +
                    "      \"المؤلف\"" +
                    "    ]," +
                    "    [" +
                    "      \"presenter\"," +
                    "      \"Producer\"," +
                    "      \"Продюсер\"," +
                    "      \"Presentador\"," +
                    "      \"Prodüser\"," +
                    "      \"Продюсер\"," +
                    "      \"پروډیوسر\"," +
                    "      \"المنتج\"" +
                    "    ]," +
                    "    [" +
                    "      \"music_director\"," +
                    "      \"Music Director\"," +
                    "      \"Звукорежиссер\"," +
                    "      \"Director de Música\"," +
                    "      \"Səs rejissoru\"," +
                    "      \"Звукорежиссер\"," +
                    "      \"موسیقۍ ډایریکټر\"," +
                    "      \"موسيقى تصويرية\"" +
                    "    ]," +
                    "    [" +
                    "      \"playback_singers\"," +
                    "      \"Playback Singers\"," +
                    "      \"Исполнители\"," +
                    "      \"Cantantes\"," +
                    "      \"İfaçılar\"," +
                    "      \"Исполнители\"," +
                    "      \"پردۍ شا سندرغاړۍ\"," +
                    "      \"مغنو \\\"بلاي باك\\\"\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_limited_storage_you\"," +
                    "      \"YOU HAVE\"," +
                    "      \"У ВАС ОСТАЛОСЬ\"," +
                    "      \"USTED TIENE\"," +
                    "      \"YADDAŞDA QALIB\"," +
                    "      \"У ВАС ОСТАЛОСЬ\"," +
                    "      \"تاسو لرئ\"," +
                    "      \"لديك\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_limited_storage_available\"," +
                    "      \"RECORDS AVAILABLE\"," +
                    "      \"ДОСТУПНЫХ ЗАПИСЕЙ\"," +
                    "      \"REGISTROS DISPONIBLES\"," +
                    "      \"YAZMAQ İMKANI\"," +
                    "      \"ДОСТУПНЫХ ЗАПИСЕЙ\"," +
                    "      \"موجود ثبتونه\"," +
                    "      \"تسجيلات متاحة\"" +
                    "    ]," +
                    "    [" +
                    "      \"category_module_right_button\"," +
                    "      \"SEE ALL \\u003e\"," +
                    "      \"ПРОСМОТРЕТЬ ВСЕ \\u003e\"," +
                    "      \"VER TODO \\u003e\"," +
                    "      \"HAMISINA BAXMAQ \\u003e\"," +
                    "      \"ПРОСМОТРЕТЬ ВСЕ \\u003e\"," +
                    "      \"ټول وګورئ\\u003c\"," +
                    "      \"عرض الكل \\u003e\"" +
                    "    ]," +
                    "    [" +
                    "      \"recommended_title\"," +
                    "      \"Recommended\"," +
                    "      \"Рекомендованные\"," +
                    "      \"Recomendados\"," +
                    "      \"Tövsiyəli\"," +
                    "      \"Рекомендованные\"," +
                    "      \"وړاندیز شوي\"," +
                    "      \"المقترحات\"" +
                    "    ]," +
                    "    [" +
                    "      \"episodes_title\"," +
                    "      \"Episodes\"," +
                    "      \"Эпизоды\"," +
                    "      \"Episodios\"," +
                    "      \"Epizodlar\"," +
                    "      \"Сессии\"," +
                    "      \"قستونه\"," +
                    "      \"الحلقات\"" +
                    "    ]," +
                    "    [" +
                    "      \"sign_in_login_error\"," +
                    "      \"Login or password is wrong\"," +
                    "      \"Неверный логин или пароль\"," +
                    "      \"Usuario y/o Clave Erróneas\"," +
                    "      \"İstifadəçi adı yaxud şifrə yanlışdır\"," +
                    "      \"Неверный логин или пароль\"," +
                    "      \"لاګ این یا رمز غلط دی\"," +
                    "      \"بيانات تسجيل الدخول أو كلمة المرور غير صحيحة\"" +
                    "    ]," +
                    "    [" +
                    "      \"server_error\"," +
                    "      \"An error occured, please try again later\"," +
                    "      \"Возникла ошибка, пожалуйста, попробуйте позже\"," +
                    "      \"Un error ocurrió, por favor intente nuevamente más tarde\"," +
                    "      \"Xəta baş verdi. Lütfən bir az sonra yenə cəhd edin\"," +
                    "      \"Возникла ошибка, пожалуйста, попробуйте позже\"," +
                    "      \"کومه ستونزه رامنځته شوه، وروسته هڅه وکړئ\"," +
                    "      \"حدث خطأ، يرجى إعادة المحاولة في وقتٍ لاحق\"" +
                    "    ]," +
                    "    [" +
                    "      \"sign_in_opertator_invalid_extid\"," +
                    "      \"Operator has invalid credentials\"," +
                    "      \"У оператора неверные данные\"," +
                    "      \"El operador tiene credenciales inválidas\"," +
                    "      \"Operatorda olan məlumatlar yanlışdır\"," +
                    "      \"У оператора неверные данные\"," +
                    "      \"چلونکې د ننوتلو غلط معلومات داخل کړی\"," +
                    "      \"بيانات الاعتماد الخاصة بالمصور غير صالحة\"" +
                    "    ]," +
                    "    [" +
                    "      \"empty_login\"," +
                    "      \"Login or password can not be empty\"," +
                    "      \"Логин и пароль не могут быть пустыми\"," +
                    "      \"Lo campos Usuario o Clave no pueden estar vacíos\"," +
                    "      \"İstifadəçi adı yaxud şifrə qeyd olunmayıb\"," +
                    "      \"Логин и пароль не могут быть пустыми\"," +
                    "      \"لاګ این او رمز غلط نشي کیدلی\"," +
                    "      \"لا يمكن ترك خانات بيانات الدخول او خانة كلمة المرور فارغة\"" +
                    "    ]," +
                    "    [" +
                    "      \"settings_language_title\"," +
                    "      \"Language\"," +
                    "      \"Язык\"," +
                    "      \"Idioma\"," +
                    "      \"Dil\"," +
                    "      \"Язык\"," +
                    "      \"ژبه\"," +
                    "      \"اللغة\"" +
                    "    ]," +
                    "    [" +
                    "      \"settings_general_title\"," +
                    "      \"General\"," +
                    "      \"Основные\"," +
                    "      \"General\"," +
                    "      \"Ümumi\"," +
                    "      \"Основные\"," +
                    "      \"عمومې\"," +
                    "      \"عام\"" +
                    "    ]," +
                    "    [" +
                    "      \"record_once\"," +
                    "      \"RECORD ONCE\"," +
                    "      \"ОДИНОЧНАЯ ЗАПИСЬ\"," +
                    "      \"GRABAR UNA VEZ\"," +
                    "      \"BİRDƏFƏLİK YAZMAQ\"," +
                    "      \"ОДИНОЧНАЯ ЗАПИСЬ\"," +
                    "      \"یو ځل ثبت کړئ\"," +
                    "      \"التسجيل مرة واحدة\"" +
                    "    ]," +
                    "    [" +
                    "      \"record_always\"," +
                    "      \"RECORD ALWAYS\"," +
                    "      \"ЗАПИСЫВАТЬ ВСЕГДА\"," +
                    "      \"GRABAR SIEMPRE\"," +
                    "      \"HƏMİŞƏ YAZMAQ\"," +
                    "      \"ЗАПИСЫВАТЬ ВСЕГДА\"," +
                    "      \"همیشه ثبت کړئ\"," +
                    "      \"التسجيل في كل الأحوال\"" +
                    "    ]," +
                    "    [" +
                    "      \"purchase_proceed\"," +
                    "      \"To purchase this item, please enter\"," +
                    "      \"Чтобы приобрести этот контент, пожалуйста пройдите по ссылке\"," +
                    "      \"Para comprar este item, por favor proceda a\"," +
                    "      \"Bu kontenti almaq üçün daxil olacağınız ünvan\"," +
                    "      \"Чтобы приобрести этот контент, пожалуйста пройдите по ссылке\"," +
                    "      \"د دی جنس د اخستو لپاره، لاندي داخل کړئ\"," +
                    "      \"لشراء هذا العنصر، يرجى إدخال\"" +
                    "    ]," +
                    "    [" +
                    "      \"web_site\"," +
                    "      \"demo-stream.example\"," +
                    "      \"demo-stream.example\"," +
                    "      \"demo-stream.example\"," +
                    "      \"demo-stream.example\"," +
                    "      \"sample-stream.example\"," +
                    "      \"demo-stream.example\"," +
                    "      \"demo-stream.example\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_sure_to_delete\"," +
                    "      \"Are you sure you want to delete?\"," +
                    "      \"Вы уверены, что хотите удалить?\"," +
                    "      \"Está seguro que quiere borrar?\"," +
                    "      \"Silmək istədiyinizdən əminsiniz?\"," +
                    "      \"Вы уверены, что хотите удалить?\"," +
                    "      \"آیا مطمئن یاست لري کول يي غواړئ؟\"," +
                    "      \"هل أنت متأكد من رغبتك في الحذف؟\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_delete_button\"," +
                    "      \"Delete\"," +
                    "      \"Удалить\"," +
                    "      \"Borrar\"," +
                    "      \"Silmək\"," +
                    "      \"Удалить\"," +
                    "      \"لري کړئ\"," +
                    "      \"حذف\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_cancel_button\"," +
                    "      \"Cancel\"," +
                    "      \"Отмена\"," +
                    "      \"Cancelar\"," +
                    "      \"İmtina\"," +
                    "      \"Отмена\"," +
                    "      \"لغوه\"," +
                    "      \"إلغاء\"" +
                    "    ]," +
                    "    [" +
                    "      \"search_placeholder\"," +
                    "      \"Movie, Series or a TV show\"," +
                    "      \"Фильм, Сериал или ТВ шоу\"," +
                    "      \"Película, Series o Programa de TV\"," +
                    "      \"Film, Serial yaxud TV şou\"," +
                    "      \"Сессии и трансляции\"," +
                    "      \"فلم، سیریال یا د TV پروګرام\"," +
                    "      \"فيلم، أو مسلسل، أو برنامج تلفزيوني\"" +
                    "    ]," +
                    "    [" +
                    "      \"favorites_module_title\"," +
                    "      \"Favorites\"," +
                    "      \"Избранные\"," +
                    "      \"Favoritos\"," +
                    "      \"Seçilmişlər\"," +
                    "      \"Избранные\"," +
                    "      \"ښوښې\"," +
                    "      \"المفضلات\"" +
                    "    ]," +
                    "    [" +
                    "      \"records_module_title\"," +
                    "      \"Records\"," +
                    "      \"Записи\"," +
                    "      \"Grabaciones\"," +
                    "      \"Təkrar izləmək\"," +
                    "      \"Записи\"," +
                    "      \"ثبتونې\"," +
                    "      \"التسجيلات\"" +
                    "    ]," +
                    "    [" +
                    "      \"catchup_module_title\"," +
                    "      \"Catch Up\"," +
                    "      \"Недавнее\"," +
                    "      \"Catch Up\"," +
                    "      \"TV Arxiv\"," +
                    "      \"Недавнее\"," +
                    "      \"تعقیببول\"," +
                    "      \"المشاهدة عبر الإنترنت\"" +
                    "    ]," +
                    "    [" +
                    "      \"tvchannels_module_title\"," +
                    "      \"TV Channels\"," +
                    "      \"ТВ Каналы\"," +
                    "      \"Canales de TV\"," +
                    "      \"TV Kanallar\"," +
                    "      \"Конференц-залы\"," +
                    "      \"TVچینل\"," +
                    "      \"قنوات التلفزيون\"" +
                    "    ]," +
                    "    [" +
                    "      \"settings_module_title\"," +
                    "      \"Settings\"," +
                    "      \"Настройки\"," +
                    "      \"Configuración\"," +
                    "      \"Ayarlar\"," +
                    "      \"Настройки\"," +
                    "      \"تنظیمات\"," +
                    "      \"الإعدادات\"" +
                    "    ]," +
                    "    [" +
                    "      \"purchase_module_title\"," +
                    "      \"Purchase\"," +
                    "      \"Купить\"," +
                    "      \"Compra\"," +
                    "      \"Almaq\"," +
                    "      \"Купить\"," +
                    "      \"پیرل\"," +
                    "      \"شراء\"" +
                    "    ]," +
                    "    [" +
                    "      \"no_internet_message\"," +
                    "      \"No Internet\"," +
                    "      \"Нет интернета\"," +
                    "      \"No Hay Internet\"," +
                    "      \"İnternet yoxdur\"," +
                    "      \"Нет интернета\"," +
                    "      \"انټرنیټ نشته\"," +
                    "      \"لا يوجد اتصال بالإنترنت\"" +
                    "    ]," +
                    "    [" +
                    "      \"retry_button\"," +
                    "      \"Retry\"," +
                    "      \"Попробовать еще\"," +
                    "      \"Reintente\"," +
                    "      \"Yenidən cəhd etmək\"," +
                    "      \"Попробовать еще\"," +
                    "      \"بیا هڅه وکړئ\"," +
                    "      \"إعادة المحاولة\"" +
                    "    ]," +
                    "    [" +
                    "      \"today_keyword\"," +
                    "      \"Today\"," +
                    "      \"Сегодня\"," +
                    "      \"Hoy\"," +
                    "      \"Bu gün\"," +
                    "      \"Сегодня\"," +
                    "      \"نن\"," +
                    "      \"اليوم\"" +
                    "    ]," +
                    "    [" +
                    "      \"yesterday_keyword\"," +
                    "      \"Yesterday\"," +
                    "      \"Вчера\"," +
                    "      \"Ayer\"," +
                    "      \"Dünən\"," +
                    "      \"Вчера\"," +
                    "      \"پرون\"," +
                    "      \"أمس\"" +
                    "    ]," +
                    "    [" +
                    "      \"tomorrow_keyword\"," +
                    "      \"Tomorrow\"," +
                    "      \"Завтра\"," +
                    "      \"Mañana\"," +
                    "      \"Sabah\"," +
                    "      \"Завтра\"," +
                    "      \"سبا\"," +
                    "      \"غدًا\"" +
                    "    ]," +
                    "    [" +
                    "      \"hour_keyword\"," +
                    "      \"hr\"," +
                    "      \"ч\"," +
                    "      \"hs\"," +
                    "      \"saat\"," +
                    "      \"ч\"," +
                    "      \"ساعت\"," +
                    "      \"ساعة\"" +
                    "    ]," +
                    "    [" +
                    "      \"minute_keyword\"," +
                    "      \"min\"," +
                    "      \"мин\"," +
                    "      \"min\"," +
                    "      \"dəq\"," +
                    "      \"мин\"," +
                    "      \"دقیقه\"," +
                    "      \"دقيقة\"" +
                    "    ]," +
                    "    [" +
                    "      \"settings_parental_control_title\"," +
                    "      \"Parental Control\"," +
                    "      \"Родительский контроль\"," +
                    "      \"Control Parental\"," +
                    "      \"Valideyn nəzarəti\"," +
                    "      \"Ограничение контента\"," +
                    "      \"والدینو کنترول\"," +
                    "      \"التحكم الأسري\"" +
                    "    ]," +
                    "    [" +
                    "      \"settings_parental_control_ok_button\"," +
                    "      \"OK\"," +
                    "      \"ОК\"," +
                    "      \"OK\"," +
                    "      \"OK\"," +
                    "      \"ОК\"," +
                    "      \"اوکی\"," +
                    "      \"موافق\"" +
                    "    ]," +
                    "    [" +
                    "      \"settings_parental_control_change_pin_button\"," +
                    "      \"Change PIN\"," +
                    "      \"Сменить PIN\"," +
                    "      \"Cambiar PIN\"," +
                    "      \"PİN dəyişmək\"," +
                    "      \"Сменить PIN\"," +
                    "      \"PINبدل کړئ\"," +
                    "      \"تغيير PIN\"" +
                    "    ]," +
                    "    [" +
                    "      \"parental_enter_pin_title\"," +
                    "      \"Enter PIN\"," +
                    "      \"Введите PIN\"," +
                    "      \"Ingresar PIN\"," +
                    "      \"PİN kodu daxil edin\"," +
                    "      \"Введите PIN\"," +
                    "      \"PINداخل کړئ\"," +
                    "      \"إدخال PIN\"" +
                    "    ]," +
                    "    [" +
                    "      \"parental_control_invalid_pin\"," +
                    "      \"Entered invalid PIN\"," +
                    "      \"Введен неверный PIN\"," +
                    "      \"Ingresó PIN Inválido\"," +
                    "      \"PİN kod yanlışdır\"," +
                    "      \"Введен неверный PIN\"," +
                    "      \"غلط PIN داخل شوي\"," +
                    "      \"تم إدخال PIN غير صالح\"" +
                    "    ]," +
                    "    [" +
                    "      \"parental_control_edit_pin_invalid_message\"," +
                    "      \"PIN must consist of 4 digits only\"," +
                    "      \"PIN может содержать только 4 цифры\"," +
                    "      \"El PIN debe ser de sólo 4 dígitos\"," +
                    "      \"PİN kod 4 rəqəmdən ibarət olmalıdır\"," +
                    "      \"PIN может содержать только 4 цифры\"," +
                    "      \"PINباید 4 عدده وي\"," +
                    "      \"يجب أن يشتمل PIN على 4 أرقام فقط\"" +
                    "    ]," +
                    "    [" +
                    "      \"parental_control_edit_success_message\"," +
                    "      \"PIN changed succesfully\"," +
                    "      \"PIN успешно изменен\"," +
                    "      \"PIN cambiado exitosamente\"," +
                    "      \"PİN kod dəyişdirildi\"," +
                    "      \"PIN успешно изменен\"," +
                    "      \"PINپه بریا سره بدل شو\"," +
                    "      \"تم تغيير PIN بنجاح\"" +
                    "    ]," +
                    "    [" +
                    "      \"parental_control_edit_failure_message\"," +
                    "      \"PIN change error. Try again.\"," +
                    "      \"Изменить PIN не удалось. Повторите позже.\"," +
                    "      \"Erro al cambiar el PIN. Reintente.\"," +
                    "      \"PİN kodu dəyişmək alınmadı. Zəhmət olmasa yenidən cəhd edin.\"," +
                    "      \"Изменить PIN не удалось. Повторите позже.\"," +
                    "      \"PINبدلون ستونزه بیا هڅه وکړئ\"," +
                    "      \"حدث خطأ عند تغيير PIN. حاول مرةً أخرى.\"" +
                    "    ]," +
                    "    [" +
                    "      \"limit_session_play_error\"," +
                    "      \"Screen Limit - Too many people are using your account right now. Upgrade your plan or stop playing on one of the other devices.\"," +
                    "      \"Ограничение сессий. Слишком много параллельных просмотров. Перейдите на другой тариф или остановите просмотр на других устройствах.\"," +
                    "      \"Screen Limit - Too many people are using your account right now. Upgrade your plan or stop playing on one of the other devices.\"," +
                    "      \"İzləmə məhdudiyyəti - Paralel qoşulmaların sayı həddən artıq çoxdur. Ya tarifinizi dəyişin, ya da digər cihazlarda nümayişi dayandırın.\"," +
                    "      \"Ограничение сессий. Слишком много параллельных просмотров. Перейдите на другой тариф или остановите просмотр на других устройствах.\"," +
                    "      \"سکرین محدودیت - اوسمهال ډیر زیات کسان ستاسو اکاونټ کاروي. خپل پلان تازه کړئ یا په کومه بله آله کې لوبه بنده کړئ.\"," +
                    "      \"تجاوز حد العرض - يوجد عدد كبير للغاية من الأشخاص يستخدمون حسابك الآن. قم بترقية خطتك أو توقف عن التشغيل على أحد الأجهزة الأخرى.\"" +
                    "    ]," +
                    "    [" +
                    "      \"no_operators_login_error\"," +
                    "      \"No operators\"," +
                    "      \"Нет операторов\"," +
                    "      \"No operators\"," +
                    "      \"Operator yoxdur\"," +
                    "      \"Нет операторов\"," +
                    "      \"چلوونکۍ نشته\"," +
                    "      \"لا يوجد مشغِّل\"" +
                    "    ]," +
                    "    [" +
                    "      \"invalid_credentials_login_error\"," +
                    "      \"Invalid credentials\"," +
                    "      \"Неправильные данные\"," +
                    "      \"invalid credentials\"," +
                    "      \"Məlumatlar yanlışdır\"," +
                    "      \"Неправильные данные\"," +
                    "      \"غلط معلومات\"," +
                    "      \"بيانات الاعتماد غير صالحة\"" +
                    "    ]," +
                    "    [" +
                    "      \"need_login_with_STB_login_error\"," +
                    "      \"You need to log in with your tuner to initialize your subscription.\"," +
                    "      \"Вначале вы должны подключиться к сервису через тюнер.\"," +
                    "      \"You need to log in with your STB to initialize your subscription.\"," +
                    "      \"Qoşulmanı təsdiqləmək üçün, Siz ilk olaraq öz tüneriniz ilə daxil olmalısınız.\"," +
                    "      \"Вначале вы должны подключиться к сервису через тюнер.\"," +
                    "      \"تاسو باید له خپل ټونر څخه داخل شئ ترڅو خپل غړیتوب یا سبسکرپشن پیل کړئ.\"," +
                    "      \"إنك بحاجةٍ إلى تسجيل الدخول باستخدام الموالف لبدء الاشتراك.\"" +
                    "    ]," +
                    "    [" +
                    "      \"content_is_not_available_by_geo_location_error\"," +
                    "      \"The requested content is not available in your geographical location\"," +
                    "      \"Запрошенный контент не доступн в вашей географической зоне\"," +
                    "      \"the requested content is not available in your geographical location\"," +
                    "      \"Bu sorğu sizin yerləşdiyiniz məkanda yerinə yetirilə bilməz.\"," +
                    "      \"Запрошенный контент не доступн в вашей географической зоне\"," +
                    "      \"ستاسو په جغرافیايي ساحه کې درخواست شوي معلومات نشه\"," +
                    "      \"المحتوى المطلوب غير متاح في موقعك الجغرافي\"" +
                    "    ]," +
                    "    [" +
                    "      \"SEASON_\"," +
                    "      \"SEASON\"," +
                    "      \"СЕЗОНЫ\"," +
                    "      \"SEASON\"," +
                    "      \"SEZON\"," +
                    "      \"НАПРАВЛЕНИЕ\"," +
                    "      \"بړاوو\"," +
                    "      \"الجزء\"" +
                    "    ]," +
                    "    [" +
                    "      \"_EPISODES\"," +
                    "      \"EPISODES\"," +
                    "      \"ЭПИЗОДЫ\"," +
                    "      \"EPISODES\"," +
                    "      \"EPİZODLAR\"," +
                    "      \"СЕССИИ\"," +
                    "      \"قستونه\"," +
                    "      \"الحلقات\"" +
                    "    ]," +
                    "    [" +
                    "      \"registration_title\"," +
                    "      \"Registration\"," +
                    "      \"Регистрация\"," +
                    "      \"Registration\"," +
                    "      \"Qeydiyyat\"," +
                    "      \"Регистрация\"," +
                    "      \"ثبت نام\"," +
                    "      \"التسجيل\"" +
                    "    ]," +
                    "    [" +
                    "      \"reset_password_title\"," +
                    "      \"Forgot Password?\"," +
                    "      \"Забыли пароль?\"," +
                    "      \"Reset password\"," +
                    "      \"Şifrəni unutmusunuz?\"," +
                    "      \"Забыли пароль?\"," +
                    "      \"آیا رمز مو هیر شوي؟\"," +
                    "      \"هل نسيت كلمة المرور؟\"" +
                    "    ]," +
                    "    [" +
                    "      \"sign_in_confirm_pass_placeholder\"," +
                    "      \"Confirm password\"," +
                    "      \"Подтвердите пароль\"," +
                    "      \"\"," +
                    "      \"Şifrəni təsdiqləyin\"," +
                    "      \"Подтвердите пароль\"," +
                    "      \"رمز تصدیق کړئ\"," +
                    "      \"تأكيد كلمة المرور\"" +
                    "    ]," +
                    "    [" +
                    "      \"begin_reset_password_title\"," +
                    "      \"Change password\"," +
                    "      \"Сменить пароль\"," +
                    "      \"Reset password\"," +
                    "      \"Şifrəni dəyişdirmək\"," +
                    "      \"Сменить пароль\"," +
                    "      \"رمز بدل کړئ\"," +
                    "      \"تغيير كلمة المرور\"" +
                    "    ]," +
                    "    [" +
                    "      \"please_enter_sms_code_and_new_password\"," +
                    "      \"Please enter sms code and new password\"," +
                    "      \"Введите код подтверждения и новый пароль\"," +
                    "      \"Please enter sms code and new password\"," +
                    "      \"Təsdiq kodu və yeni şifrəni daxil edin\"," +
                    "      \"Введите код подтверждения и новый пароль\"," +
                    "      \"د sms کوډ او نوی پاسورډ داخل کړئ\"," +
                    "      \"يرجى إدخال رمز sms وكلمة المرور الجديدة\"" +
                    "    ]," +
                    "    [" +
                    "      \"confirm_reset_password_title\"," +
                    "      \"Confirm\"," +
                    "      \"Подтвердить\"," +
                    "      \"Confirm change password\"," +
                    "      \"Təsdiqləmək\"," +
                    "      \"Подтвердить\"," +
                    "      \"تصدیق\"," +
                    "      \"تأكيد\"" +
                    "    ]," +
                    "    [" +
                    "      \"reset_password_confirm_code\"," +
                    "      \"Confirmation Code\"," +
                    "      \"Код подтверждения\"," +
                    "      \"Confirmation Code\"," +
                    "      \"Təsdiq kodu\"," +
                    "      \"Код подтверждения\"," +
                    "      \"د تصدیق کوډ\"," +
                    "      \"رمز التأكيد\"" +
                    "    ]," +
                    "    [" +
                    "      \"pass_and_confirm_pass_must_be_same\"," +
                    "      \"Password and confirm password must be same\"," +
                    "      \"Пароли должны быть одинаковыми\"," +
                    "      \"Password and confirm password must be same\"," +
                    "      \"Şifrələr eyni olmalıdır\"," +
                    "      \"Пароли должны быть одинаковыми\"," +
                    "      \"رمز او د رمز تصدیق باید یو شان وی\"," +
                    "      \"يجب أن تتطابق كلمة المرور مع كلمة المرور المستخدمة للتأكيد\"" +
                    "    ]," +
                    "    [" +
                    "      \"pass_change_successful\"," +
                    "      \"Password has changed successfuly\"," +
                    "      \"Пароль успешно изменен\"," +
                    "      \"Password has changed successfuly \"," +
                    "      \"Şifrə uğurla dəyişdirildi\"," +
                    "      \"Пароль успешно изменен\"," +
                    "      \"رمز په بریا تبدیل شو\"," +
                    "      \"تم تغيير كلمة المرور بنجاح\"" +
                    "    ]," +
                    "    [" +
                    "      \"logout_title\"," +
                    "      \"Logout\"," +
                    "      \"Выход\"," +
                    "      \"Logout\"," +
                    "      \"Çıxış\"," +
                    "      \"Выход\"," +
                    "      \"وتل\"," +
                    "      \"تسجيل الخروج\"" +
                    "    ]," +
                    "    [" +
                    "      \"subscriber_blocked\"," +
                    "      \"Subscriber blocked\"," +
                    "      \"Пользователь заблокирован\"," +
                    "      \"Subscriber blocked\"," +
                    "      \"İstifadəçi bloklanıb\"," +
                    "      \"Пользователь заблокирован\"," +
                    "      \"غړیتوب بلاک شو\"," +
                    "      \"تم حظر المشترك\"" +
                    "    ]," +
                    "    [" +
                    "      \"invalid_asset_id\"," +
                    "      \"Not valid\"," +
                    "      \"недействителен\"," +
                    "      \"Not valid asset ID\"," +
                    "      \"Mövcud deyil\"," +
                    "      \"недействителен\"," +
                    "      \"سم ندي\"," +
                    "      \"غير صالح\"" +
                    "    ]," +
                    "    [" +
                    "      \"invalid_resource_id\"," +
                    "      \"Not valid\"," +
                    "      \"недействителен\"," +
                    "      \"Not valid resource ID\"," +
                    "      \"Mövcud deyil\"," +
                    "      \"недействителен\"," +
                    "      \"سم ندي\"," +
                    "      \"غير صالح\"" +
                    "    ]," +
                    "    [" +
                    "      \"no_entitlement\"," +
                    "      \"You don't have access to this content\"," +
                    "      \"У вас нет доступа к данному контенту\"," +
                    "      \"No rights to view content\"," +
                    "      \"Bu məzmuna giriş imkanınız yoxdur\"," +
                    "      \"У вас нет доступа на данный контент\"," +
                    "      \"تاسو دی متن ته لاسرسي نه لري\"," +
                    "      \"إنك لا تتمتع بحق الوصول إلى هذا المحتوى\"" +
                    "    ]," +
                    "    [" +
                    "      \"page_not_found\"," +
                    "      \"Intermal API error\"," +
                    "      \"Внутренняя API ошибка\"," +
                    "      \"Intermal API error\"," +
                    "      \"Daxili API səhvi\"," +
                    "      \"Внутренняя API ошибка\"," +
                    "      \"داخلی API ستونزه\"," +
                    "      \"حدث خطأ في واجهة برمجة التطبيقات الداخلية\"" +
                    "    ]," +
                    "    [" +
                    "      \"no_network\"," +
                    "      \"Network unavailable\"," +
                    "      \"Нет сети\"," +
                    "      \"No access to the network. Please retry.\"," +
                    "      \"Şəbəkə yoxdur\"," +
                    "      \"Нет сети\"," +
                    "      \"شبکه نشته\"," +
                    "      \"الشبكة غير متاحة\"" +
                    "    ]," +
                    "    [" +
                    "      \"registration_successful\"," +
                    "      \"Registration was successful\"," +
                    "      \"Регистрация прошла успешно\"," +
                    "      \"Registration has successfuly \"," +
                    "      \"Qeydiyyat uğurla başa çatdı\"," +
                    "      \"Регистрация прошла успешно\"," +
                    "      \"ثبت نام بریالی شو\"," +
                    "      \"تم التسجيل بنجاح\"" +
                    "    ]," +
                    "    [" +
                    "      \"invalid_registration_code\"," +
                    "      \"Invalid registration code\"," +
                    "      \"Invalid registration code\"," +
                    "      \"Invalid registration code\"," +
                    "      \"Qeydiyyat kodu yanlışdır\"," +
                    "      \"Invalid registration code\"," +
                    "      \"د ثبت غلط کوډ\"," +
                    "      \"رمز التسجيل غير صالح\"" +
                    "    ]," +
                    "    [" +
                    "      \"invalid_password_reset_code\"," +
                    "      \"Invalid password reset code\"," +
                    "      \"Неверный код сброса пароля\"," +
                    "      \"Invalid password reset code\"," +
                    "      \"Şifrə sıfırlama kodu yanlışdır\"," +
                    "      \"Неверный код сброса пароля\"," +
                    "      \"د رمز بدلولو غلط کوډ\"," +
                    "      \"رمز إعادة تعيين كلمة المرور غير صالح\"" +
                    "    ]," +
                    "    [" +
                    "      \"invalid_subscriber_nar_password\"," +
                    "      \"Invalid password\"," +
                    "      \"Неправильный пароль\"," +
                    "      \"Invalid subscriber nar password\"," +
                    "      \"Şifrə yanlışdır\"," +
                    "      \"Неправильный пароль\"," +
                    "      \"غلط رمز\"," +
                    "      \"كلمة المرور غير صالحة\"" +
                    "    ]," +
                    "    [" +
                    "      \"please_enter_sms_code\"," +
                    "      \"Please enter SMS code\"," +
                    "      \"Введите SMS код\"," +
                    "      \"Please enter sms code\"," +
                    "      \"SMS şifrəni daxil edin\"," +
                    "      \"Введите SMS код\"," +
                    "      \"SMSکوډ داخل کړئ\"," +
                    "      \"يرجى إدخال رمز SMS\"" +
                    "    ]," +
                    "    [" +
                    "      \"menu_accounts\"," +
                    "      \"Account\"," +
                    "      \"Аккаунт\"," +
                    "      \"Accounts\"," +
                    "      \"Hesab\"," +
                    "      \"Аккаунт\"," +
                    "      \"حساب\"," +
                    "      \"الحساب\"" +
                    "    ]," +
                    "    [" +
                    "      \"phone_number\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"Phone Number\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"" +
                    "    ]," +
                    "    [" +
                    "      \"forgot_your_password\"," +
                    "      \"Forgot Password?\"," +
                    "      \"Забыли пароль?\"," +
                    "      \"Forgot your password?\"," +
                    "      \"Şifrəni unutmusunuz?\"," +
                    "      \"Забыли пароль?\"," +
                    "      \"آیا رمز مو هیر شوي؟\"," +
                    "      \"هل نسيت كلمة المرور؟\"" +
                    "    ]," +
                    "    [" +
                    "      \"channel_title\"," +
                    "      \"TV Channel\"," +
                    "      \"ТВ Канал\"," +
                    "      \"TV Channel\"," +
                    "      \"ТВ Канал\"," +
                    "      \"Конференц-зал\"," +
                    "      \"TVچینل\"," +
                    "      \"قناة تلفزيونية\"" +
                    "    ]," +
                    "    [" +
                    "      \"password_tooshort\"," +
                    "      \"Password is too short. Password has to be longer than 6 symbols.\"," +
                    "      \"Пароль слишком короткий. Задайте пароль длиннее 6 символов.\"," +
                    "      \"Password is too short. Password has to be longer than 6 symbols.\"," +
                    "      \"Şifrə çox qısadır. Şifrə 6 simvoldan çox olmalıdır.\"," +
                    "      \"Пароль слишком короткий. Задайте пароль длиннее 6 символов.\"," +
                    "      \"رمز ډیر کوچنۍ دی. رمز باید له 6 حرفو زیات وی.\"," +
                    "      \"كلمة المرور قصيرة للغاية يجب أن يزيد طول كلمة المرور عن 6 رموز\"" +
                    "    ]," +
                    "    [" +
                    "      \"password_toolong\"," +
                    "      \"Password is too long. Password has to be shorter than 12 symbols\"," +
                    "      \"Пароль слишком длинный. Задайте пароль не более 12 символов.\"," +
                    "      \"Password is too long. Password has to be shorter than 12 symbols\"," +
                    "      \"Şifrə çox uzundur. Şifrə 12 işarədən az olmalıdır.\"," +
                    "      \"Пароль слишком длинный. Задайте пароль не более 12 символов.\"," +
                    "      \"رمز ډیر اوږد دی. رمز باید له 12 حرفو کم وی.\"," +
                    "      \"كلمة المرور طويلة للغاية. يجب أن يقل طول كلمة المرور عن 12 رمزًا\"" +
                    "    ]," +
                    "    [" +
                    "      \"password_toosimple\"," +
                    "      \"Password is too simple. Choose a more complex password.\"," +
                    "      \"Пароль слишком простой. Задайте более сложный пароль.\"," +
                    "      \"Password is too simple. Choose a more complex password.\"," +
                    "      \"Şifrə çox sadədir. Daha çətin şifrə seçin.\"," +
                    "      \"Пароль слишком простой. Задайте более сложный пароль.\"," +
                    "      \"رمز ډیر ساده دی. یو مغلق مز انتخاب کړئ.\"," +
                    "      \"كلمة المرور سهلة للغاية. اختر كلمة مرور أكثر تعقيدًا.\"" +
                    "    ]," +
                    "    [" +
                    "      \"search_helper\"," +
                    "      \"For partial search use * at the end.\"," +
                    "      \"Используйте \\\"*\\\" в конце для частичного поиска\"," +
                    "      \"To search for the partial entry, use * at the end.\"," +
                    "      \"Qismən axtarış üçün sonda \\\"*\\\" işarəsindən istifadə edin.\"," +
                    "      \"Используйте \\\"*\\\" в конце для частичного поиска\"," +
                    "      \"د نیمه لټون لپاره په آخر کې * وکاروئ.\"," +
                    "      \"لإجراء بحث بالأجزاء استخدم * في النهاية.\"" +
                    "    ]," +
                    "    [" +
                    "      \"login_helper\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"," +
                    "      \"994XXXXXXXXX\"" +
                    "    ]," +
                    "    [" +
                    "      \"no_entitlement\"," +
                    "      \"You don't have access to this content\"," +
                    "      \"У вас нет доступа на данный контент\"," +
                    "      \"You don't have access to this content\"," +
                    "      \"Bu məzmuna giriş imkanınız yoxdur\"," +
                    "      \"У вас нет доступа на данный контент\"," +
                    "      \"تاسو دی متن ته لاسرسي نه لري\"," +
                    "      \"إنك لا تتمتع بحق الوصول إلى هذا المحتوى\"" +
                    "    ]," +
                    "    [" +
                    "      \"terms_of_use_header\"," +
                    "      \"By activating via SMS code you are automatically agreeing to terms of the service \\\"Demo Stream\\\" \"," +
                    "      \"Делая активацию через SMS Вы автоматически соглашаетесь с правилами сервиса \\\"Demo Stream\\\" \"," +
                    "      \"By activating via SMS code you are automatically agreeing to terms of the service \\\"Demo Stream\\\" \"," +
                    "      \"SMS vasitəsi ilə aktivləşdirmə zamanı siz avtomatik olaraq \\\"Demo Stream\\\" xidmətinin qaydaları ilə razılaşırsınız\"," +
                    "      \"Делая активацию через SMS Вы автоматически соглашаетесь с правилами сервиса \\\"Sample Stream\\\" \"," +
                    "      \"د SMS کوډ فعالولو له لاري تاسې په اتومات ډول د Demo Stream د خدماتو له مقرراتو سره موافقه کوئ\"," +
                    "      \"إن إجراء التنشيط باستخدام رمز SMS يعني موافقتك تلقائيًا على الأحكام المتعلقة بخدمة \\\"Demo Stream\\\"\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_subscribe_header\"," +
                    "      \"Account Management\"," +
                    "      \"Управление акаунтом\"," +
                    "      \"Account Management\"," +
                    "      \"Hesabın idarə edilməsi\"," +
                    "      \"Управление подпиской\"," +
                    "      \"د ګډون مدیریت\"," +
                    "      \"إدارة الاشتراك\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_duration_month\"," +
                    "      \"per month\"," +
                    "      \"за месяц\"," +
                    "      \"per month\"," +
                    "      \"aylıq\"," +
                    "      \"за месяц\"," +
                    "      \"پر میاشت\"," +
                    "      \"شهريًا\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_subscribe\"," +
                    "      \"subscribe\"," +
                    "      \"подписаться\"," +
                    "      \"subscribe\"," +
                    "      \"qoşulmaq\"," +
                    "      \"подписаться\"," +
                    "      \"ګډون وکړئ\"," +
                    "      \"اشتراك\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_replace\"," +
                    "      \"replace\"," +
                    "      \"заменить\"," +
                    "      \"replace\"," +
                    "      \"əvəzləmək\"," +
                    "      \"заменить\"," +
                    "      \"تبدیل کړئ\"," +
                    "      \"استبدال\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_cancel\"," +
                    "      \"cancel\"," +
                    "      \"отменить\"," +
                    "      \"cancel\"," +
                    "      \"ləğv etmək\"," +
                    "      \"отменить\"," +
                    "      \"لغوه\"," +
                    "      \"إلغاء\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_suscription\"," +
                    "      \"subscription\"," +
                    "      \"подписка\"," +
                    "      \"subscription\"," +
                    "      \"abunəlik\"," +
                    "      \"подписка\"," +
                    "      \"ګډون\"," +
                    "      \"الاشتراك\"" +
                    "    ]," +
                    "    [" +
                    "      \"traif_contain\"," +
                    "      \"What is included:\"," +
                    "      \"Что включено:\"," +
                    "      \"What is included:\"," +
                    "      \"Daxildir:\"," +
                    "      \"Что включено:\"," +
                    "      \"څه پکې شامل دي:\"," +
                    "      \"ما يتضمنه ذلك:\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_name_mobile\"," +
                    "      \"Mobile\"," +
                    "      \"Мобильный\"," +
                    "      \"Mobile\"," +
                    "      \"Mobil\"," +
                    "      \"Мобильный\"," +
                    "      \"موبایل\"," +
                    "      \"الهاتف المحمول\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_name_home\"," +
                    "      \"Home\"," +
                    "      \"Домашний\"," +
                    "      \"Home\"," +
                    "      \"Ev\"," +
                    "      \"Домашний\"," +
                    "      \"کورپاڼه\"," +
                    "      \"الصفحة الرئيسية\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_msg_confirm\"," +
                    "      \"Please confirm\"," +
                    "      \"Пожалуйста подтвердите\"," +
                    "      \"Please confirm\"," +
                    "      \"Zəhmət olmasa təsdiqləyin\"," +
                    "      \"Пожалуйста подтвердите\"," +
                    "      \"تصدیق کړئ\"," +
                    "      \"يرجى التأكيد\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_msg_subscribe\"," +
                    "      \"You are about to subscribe for a %pkg_1% package. Please confirm.\"," +
                    "      \"Вы собираетесь подключиться к пакету %pkg_1%. Пожалуйста подтвердите.\"," +
                    "      \"You are about to subscribe for a %pkg_1% package. Please confirm.\"," +
                    "      \"Siz %pkg_1% paketinə qoşulmaq istəyirsiniz. Zəhmət olmasa təsdiqləyin.\"," +
                    "      \"Вы собираетесь подключиться к пакету %pkg_1%. Пожалуйста подтвердите.\"," +
                    "      \"تاسې به ډیر ژر کڅوړه کې %pkg_1% ګډوه وکړئ. په مهربانۍ تصدیق وکړئ.\"," +
                    "      \"إنك على وشك الاشتراك في %pkg_1% باقة. يرجى التأكيد.\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_msg_switch\"," +
                    "      \"You are about to switch from your %pkg_1% package to %pkg_2% package. Please confirm.\"," +
                    "      \"Вы собираетесь переключиться с вашей подписки на %pkg_1% пакет, на подписку на %pkg_2% пакет. Пожалуйста подтвердите.\"," +
                    "      \"You are about to switch from your %pkg_1% to %pkg_2%. Please confirm.\"," +
                    "      \"Siz %pkg_1% paketindən %pkg_2% paketinə keçmək istəyirsiz. Zəhmət olmasa təsdiqləyin.\"," +
                    "      \"tarif_msg_switch\"," +
                    "      \"تاسو به د کڅوړئ څخه %pkg_1% کڅوړي ته بدل شئ%pkg_2% . په مهربانۍ تصدیق وکړئ.\"," +
                    "      \"إنك على وشك التحول من باقة %pkg_1% إلى باقة %pkg_2%. يرجى التأكيد.\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_msg_cancel\"," +
                    "      \"Are you sure you want to cancel your subscription for %pkg_1% package? You can re-activate your subscription manually only after the end of the current period.\"," +
                    "      \"Вы уверены, что хотите отменить подписку для пакета %pkg_1%? Возобновить подписку вы сможете вручную только по окончании текущего периода.\"," +
                    "      \"Are you sure you want to cancel your subscription for %pkg_1%? You can re-activate your subscription manually only after the end of the current period.\"," +
                    "      \"Siz əminsiz ki, %pkg_1% paketinə abunəliyinizi ləğv etmək istəyirsiz? Siz abunəliyinizi yalnız cari dövrün sonunda manual olaraq yenidən aktivləşdirə bilərsiz.\"," +
                    "      \"tarif_msg_cancel\"," +
                    "      \"آیا ډاډه یاست د کڅوړي څخه %pkg_1% ځان ویستل غواړئ؟ تاسو خپل ګډون د دغه کڅوړی یا دوران د پای ته رسیدو وروسته په عادي توګه ترسره کولی شئ.\"," +
                    "      \"هل أنت متأكد من رغبتك في إلغاء اشتراكك في باقة %pkg_1%؟ يمكنك إعادة تنشيط الاشتراك يدويًا فقط بعد نهاية المدة الحالية.\"" +
                    "    ]," +
                    "    [" +
                    "      \"msg_yes\"," +
                    "      \"Yes\"," +
                    "      \"Да\"," +
                    "      \"Yes\"," +
                    "      \"Bəli\"," +
                    "      \"msg_yes\"," +
                    "      \"هو\"," +
                    "      \"نعم\"" +
                    "    ]," +
                    "    [" +
                    "      \"msg_no\"," +
                    "      \"No\"," +
                    "      \"Нет\"," +
                    "      \"No\"," +
                    "      \"Xeyr\"," +
                    "      \"msg_no\"," +
                    "      \"نه\"," +
                    "      \"لا\"" +
                    "    ]," +
                    "    [" +
                    "      \"login_format_error_nar\"," +
                    "      \"Login is your mobile number starting with 994\"," +
                    "      \"Логин - ваш телефонный номер начиная с 994\"," +
                    "      \"\"," +
                    "      \"Giriş xanasına 994 ilə başlayan mobil nömrənizi daxil edin\"," +
                    "      \"login_format_error_nar\"," +
                    "      \"لاګ این ستاسو د موبایل شمیره ده چې په 994 پيل کیږي\"," +
                    "      \"إن بيانات تسجيل الدخول عبارة عن رقم هاتفك المحمول مع البدء بـ 994\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_next payment\"," +
                    "      \"Next payment date\"," +
                    "      \"Дата следующего платежа\"," +
                    "      \"\"," +
                    "      \"Növbəti ödənişin tarixi\"," +
                    "      \"tarif_next payment\"," +
                    "      \"د تاديي بله نیټه\"," +
                    "      \"تاريخ السداد المقبل\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_general_error\"," +
                    "      \"An error has occurred. Contact the administrator.\"," +
                    "      \"Произошла ошибка. Свяжитесть с техподдержкой\"," +
                    "      \"\"," +
                    "      \"Xəta baş verdi. Texniki dəstəyə müraciət edin\"," +
                    "      \"tarif_general_error\"," +
                    "      \"یو ستونزه پیدا شوه. له چلوونکې سره اړیکه ټینګه کړئ.\"," +
                    "      \"حدث خطأ. اتصل بالمسؤول.\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_no_funds\"," +
                    "      \"Insufficient account balance to execute the operation.\"," +
                    "      \"Недостаточно средств на балансе для проведения операции\"," +
                    "      \"\"," +
                    "      \"Bu əməliyyatı həyata keçirmək üçün balansınızda kifayət qədər vəsait yoxdur\"," +
                    "      \"tarif_no_funds\"," +
                    "      \"د عملیاتو د ترسره کولو لپاره ناکافې حساب.\"," +
                    "      \"إن الرصيد الخاص بالحساب لا يكفي لتنفيذ الإجراء.\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_renew\"," +
                    "      \"Renew\"," +
                    "      \"Возобновить\"," +
                    "      \"Renew\"," +
                    "      \"Yeniləmək\"," +
                    "      \"tarif_renew\"," +
                    "      \"بیا تازه کړئ\"," +
                    "      \"تجديد\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_expand_details\"," +
                    "      \"Channel list\"," +
                    "      \"Список каналов\"," +
                    "      \"Channel list\"," +
                    "      \"Kanalların siyahısı\"," +
                    "      \"tarif_expand_details\"," +
                    "      \"چینل لیسټ\"," +
                    "      \"قائمة بالقنوات\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_collapse_details\"," +
                    "      \"Collapse\"," +
                    "      \"Свернуть\"," +
                    "      \"Collapse\"," +
                    "      \"Gizlətmək\"," +
                    "      \"tarif_collapse_details\"," +
                    "      \"راغورځیدل\"," +
                    "      \"طي\"" +
                    "    ]," +
                    "    [" +
                    "      \"error_too_many_attempts\"," +
                    "      \"Too many registration attempts, please wait for 15 minutes before the next attempt.\"," +
                    "      \"Слишком много попыток регистрации, подождите 15 минут перед следующей попыткой\"," +
                    "      \"Too many registration attempts, please wait for 15 minutes before the next attempt.\"," +
                    "      \"Qeydiyyat cəhdlərinin sayı həddindən artıq çoxdur. Zəhmət olmasa növbəti cəhddən əvvəl 15 dəqiqə gözləyin.\"," +
                    "      \"error_too_many_attempts\"," +
                    "      \"د ثبت ډیري زیاتې هڅې، د بلې هڅې د ترسره کولو مخکې 15 دقیقې صبر وکړئ.\"," +
                    "      \"لقد أجريت عدد أكثر من اللازم من محاولات التسجيل، يرجى الانتظار لمدة 15 دقيقة قبل إجراء المحاولة التالية.\"" +
                    "    ]," +
                    "    [" +
                    "      \"error_regcode\"," +
                    "      \"Invalid registration code\"," +
                    "      \"Неправильный код регистрации\"," +
                    "      \"Invalid registration code\"," +
                    "      \"Qeydiyyat kodu yanlışdır\"," +
                    "      \"error_regcode\"," +
                    "      \"د ثبت غلط کوډ\"," +
                    "      \"رمز التسجيل غير صالح\"" +
                    "    ]," +
                    "    [" +
                    "      \"error_registered\"," +
                    "      \"Inputted number is already registered\"," +
                    "      \"Данный номер уже зарегистрирован\"," +
                    "      \"You are already registered\"," +
                    "      \"Qeyd olunan nömrə artıq qeydiyyatdan keçib\"," +
                    "      \"error_registered\"," +
                    "      \"تاسو ثبت شوي یاست\"," +
                    "      \"لقد سبق لك التسجيل بالفعل\"" +
                    "    ]," +
                    "    [" +
                    "      \"error_nosmscode\"," +
                    "      \"SMS code not entered\"," +
                    "      \"SMS код не введен\"," +
                    "      \"SMS code not entered\"," +
                    "      \"SMS kod düzgün daxil edilməyib\"," +
                    "      \"error_nosmscode\"," +
                    "      \"SMSکوډ داخل نشو\"," +
                    "      \"لم يتم إدخال رمز SMS\"" +
                    "    ]," +
                    "    [" +
                    "      \"tarif_valid_till\"," +
                    "      \"Your current Demo Stream package is valid till %date_1%\"," +
                    "      \"Ваш текущий Demo Stream пакет действителен до %date_1%\"," +
                    "      \"Your current Demo Stream package is valid till %date_1%\"," +
                    "      \"Mövcud Demo Stream paketiniz %date_1% qədər etibarlıdır\"," +
                    "      \"tarif_valid_till\"," +
                    "      \"ستاسو اوسنۍ د Demo Stream کڅوړه تر %نیټه_1% پوری د اعتبار وړ ده\"," +
                    "      \"إن باقة Demo Stream الحالية لديك صالحة حتى %date_1%\"" +
                    "    ]" +
                    "  ]" +
                    "}";


    /**
     * Storage key under which DataManager saves and loads the current locale code. Both
     * getCurrentLocale and changeCurrentLocale use it, so changing it makes every device forget
     * its previous choice.
     */
    private final String LocaleKey = "Current locale";

    /**
     * Seeds two locales so that the plist parse has codes to look up, and so getCurrentLocale has
     * a first entry to fall back on if the merge fails. When the merge succeeds, the seeds are
     * replaced by new Locale objects built from the table columns. The seeds then serve only as
     * the source of plist-only keys.
     */
    private LocaleService() {
        // инициализация массива локалей
        allLocaleList.add(new Locale("English", "en"));
        // The codes en and ru must match top-level keys of the plist for parseLocalizationData to
        // attach their strings. They must also equal table column codes exactly for the merge to
        // carry their plist-only keys across.
        allLocaleList.add(new Locale("Русский", "ru"));
    }

    /**
     * Returns the locales the user may choose from. Without an allow-list, it returns the live
     * allLocaleList itself. With an allow-list, it returns a new list in table order holding only
     * codes the allow-list contains. For example, the allow-list [ru, az] over the embedded table
     * yields Русский and then Azərbaycan dili. Before the first getCurrentLocale call, the list
     * still holds only the two seed locales.
     */
    @NonNull
    public List<Locale> getLocaleList() {
        // A null allow-list means no filtering. The allow-list is null when the BuildConfig
        // default was empty, and it is also nulled by getCurrentLocale when no locale matched.
        if (visibleForThisOperatorLocalizationLanguages == null) {
            // This is the field's own list, not a copy, so a caller that modifies it changes the
            // service's locale list.
            return allLocaleList;
        }
        // Built fresh on each call, so callers of the filtered result may modify it without
        // affecting allLocaleList.
        List<Locale> rezList = new ArrayList<>();
        for (Locale locale: allLocaleList) {
            // Exact, case-sensitive contains. setVisibleOnOperatorLanguages lowercases its
            // entries, but entries from the BuildConfig default are used as written. An uppercase
            // default entry would therefore hide its locale here, even though getCurrentLocale's
            // search accepts it.
            if (visibleForThisOperatorLocalizationLanguages.contains(locale.code)) {
                rezList.add(locale);
            }
        }
        return rezList;
    }

    /**
     * Resolves the locale to use now, and performs the one-time data load on the first call. The
     * saved code is checked against the allow-list. If it is not allowed, the first allowed locale
     * is saved and returned. If no locale is allowed, the allow-list is dropped and the first
     * locale is saved and returned. Otherwise the saved code is matched ignoring case, with the
     * first locale as the fallback; that fallback also covers a null or unknown saved code.
     */
    @NonNull
    public Locale getCurrentLocale(@NonNull Context context) {
        // The plist must be parsed before the merge, because the merge copies plist-only keys from
        // the seed locales into the newly built table locales. Reversing the order would leave the
        // seeds' maps empty at copy time.
        if (!dataIsParsed) {
            parseLocalizationData(context);
            try {
                // Any exception from the merge is swallowed here. A failure while parsing the JSON
                // or building the table locales leaves the seed locales and their plist maps in
                // use.
                mergeLocalizationWithServerLocalization();
            } catch (Exception ignored) { }
            // Set even when the merge failed, so neither step is retried. Table text stored by
            // prepareLocalizationFromServer after this point is never merged, which is why that
            // method has to run before the first lookup.
            dataIsParsed = true;
        }

        // Read from storage on every call rather than cached, so a code saved by
        // changeCurrentLocale takes effect on the next call. A null result leads to the fallbacks
        // below, because ArrayList.contains(null) and equalsIgnoreCase(null) both just report no
        // match.
        String currentLocaleCode = DataManager.loadData(context, LocaleKey);
        // Recorded before the allow-list check, so it may briefly hold a disallowed code until
        // changeCurrentLocale below overwrites it.
        lastSettedLocaleCode = currentLocaleCode;

        // Checks the saved code exactly as stored; the search inside also tries uppercase codes.
        // Example: with allow-list [ru, az] and saved code en, en is skipped and ru is the first
        // allowed table locale. So ru is saved, listeners are notified, and Русский is returned.
        if (visibleForThisOperatorLocalizationLanguages != null && !visibleForThisOperatorLocalizationLanguages.contains(currentLocaleCode)) {
            // наиболее подходящий язык из списка разрешеных
            Locale bestAllowedLocale = null;

            // Будем искать первый язык в локалях из списка разрешенных
            for (Locale candidate: allLocaleList) {
                // The loop follows allLocaleList order, so the first allowed column of the table
                // wins, not the first entry of the allow-list. The uppercase retry lets an entry
                // written as RU match the code ru.
                if (visibleForThisOperatorLocalizationLanguages.contains(candidate.code) || visibleForThisOperatorLocalizationLanguages.contains(candidate.code.toUpperCase())) {
                    // Only the first match is needed; later allowed locales are never considered.
                    bestAllowedLocale = candidate;
                    break;
                }
            }
            // Null here means no locale in the current list has its code in the allow-list in
            // either case form.
            if (bestAllowedLocale != null) {
                // Saving makes the next call find an allowed code and skip this branch. It also
                // notifies every listener from inside getCurrentLocale, so a listener that calls
                // getText runs while this call is still in progress. By then the new code is
                // already stored, so that nested call does not switch again.
                changeCurrentLocale(context, bestAllowedLocale);
                return bestAllowedLocale;
            }
            else {
                // Подходящую локаль найти не удалось:
                // отключаем работу со списком допустимых локалей и берём первую локаль
                visibleForThisOperatorLocalizationLanguages = null;
                // With the filter cleared, getLocaleList returns every locale until
                // setVisibleOnOperatorLanguages is called again. Example: the allow-list [fr] over
                // the embedded table matches nothing, so en is saved and returned. The choice is
                // persisted, unlike the silent fallback at the end of this method.
                changeCurrentLocale(context, allLocaleList.get(0));
                // Index 0 is the first table column after locale_id when the merge succeeded, or
                // the English seed otherwise. The list is never empty at this point: either it
                // holds the two seeds or it holds one entry per table column.
                return allLocaleList.get(0);
            }
        }

        // Case-insensitive match, so a stored RU still finds ru.
        for (Locale locale : allLocaleList) {
            // Returns the existing Locale object from the list, so its valueMap is the merged one.
            if (locale.code.equalsIgnoreCase(currentLocaleCode)) return locale;
        }
        // Reached for a null or unknown saved code. Nothing is saved here, so the stored value
        // stays as it was, and lastSettedLocaleCode keeps the raw stored code rather than this
        // locale's code.
        return allLocaleList.get(0);
    }

    // пытаемся соединить bundle localization с этим localization
    private void mergeLocalizationWithServerLocalization() {
        // Rebuilds allLocaleList from the table JSON. It creates one Locale for each column after
        // the first and one map entry for each later row, then copies across keys that exist only
        // in the old locales' maps. If Gson returns null, as it does for null text before
        // prepareLocalizationFromServer has run, the values access below throws. In that case the
        // caller's catch keeps the old list.
        ServerLocalizationStruct serverLocalization;
        try {
            // Parses whatever prepareLocalizationFromServer stored. That can be text from
            // FilesUtility or the embedded copy.
            serverLocalization = gson.fromJson(localesationJsonFromServer, ServerLocalizationStruct.class);
        } catch (Throwable err) {
            // The embedded copy is parsed only when the first parse throws, for example on
            // malformed JSON. It is not parsed when the first parse returns null.
            try {
                serverLocalization = gson.fromJson(localCopyOfServerLocale, ServerLocalizationStruct.class);
            } catch (Throwable err2) {
                // Null here makes the next access to values throw. getCurrentLocale's catch
                // absorbs that, and the seed locales stay in use.
                serverLocalization = null;
            }
        }

        // Built completely before being published by the reassignment below. A failure while rows
        // are being read therefore never exposes a half-built list.
        List<LocaleService.Locale> rezList = new ArrayList<>();

        // Row 0 holds the locale codes and row 1 the display names. The constructor takes the name first, so column 2 of the bundled table becomes
        // Locale(name "Русский", code "ru").
        ArrayList<String> localeCodes = serverLocalization.values.get(0);
        // Row 1's first cell, version=12 in the embedded copy, sits in the locale_id column. It is
        // skipped along with that column because the loop starts at index 1.
        ArrayList<String> localeNames = serverLocalization.values.get(1);
        // Column i becomes list entry i-1. With the embedded table, column 1 (en) is entry 0 and
        // column 7 (ar) is entry 6, giving seven locales. The names row must be at least as long
        // as the codes row.
        for (int i=1; i<localeCodes.size(); i++) {
            rezList.add(new Locale(localeNames.get(i), localeCodes.get(i)));
            // Indexes the locale just added. Every table locale gets an empty map here so that the
            // put calls in the row loop always have a map to write into.
            rezList.get(i-1).valueMap = new HashMap<>();
        }

        // Rows from index 2 onward are string rows; subList skips the codes row and the names row.
        for (ArrayList<String> s: serverLocalization.values.subList(2, serverLocalization.values.size())) {
            // The key is stored exactly as written, including capitals such as
            // need_login_with_STB_login_error or SEASON_. value() finds such keys through its
            // second, unlowered lookup.
            String key = s.get(0);
            for (int i=1; i<s.size(); i++) {
                // Uses the same column-to-locale mapping as above. For example, the menu_home row
                // puts Home into en and Главная into ru. A repeated key overwrites the earlier
                // row's text, and an empty cell stores an empty string that counts as present.
                rezList.get(i-1).valueMap.put(key, s.get(i));
            }
        }

        // On the first run, the old list holds the seed locales with their plist maps. It is kept
        // only as the source of keys to copy.
        List<Locale> oldLocaleList = allLocaleList;
        // Publishes the new list to the volatile field in a single write. Locale objects from the
        // old list stay usable by anyone already holding them, but they are no longer part of the
        // list.
        allLocaleList = rezList;

        // Fills gaps from the plist. Table text wins wherever both sources have a key, and
        // plist-only keys are added. Old locales whose code has no table column are simply dropped
        // from the list.
        for (Locale locale: allLocaleList) {
            // Exact, case-sensitive code match. A seed code and a table column that differ only in
            // case would not be paired.
            Locale oldLocale = findLocaleInList(oldLocaleList, locale.code);
            if (oldLocale != null) {
                // Iterates the old locale's plist map. This needs that map to be non-null, which
                // holds when parseLocalizationData found a dictionary for the code.
                for (Map.Entry<String, String> oldLocaleRecord: oldLocale.valueMap.entrySet()) {
                    String key = oldLocaleRecord.getKey();
                    // Checked so that a table value is never replaced. A key whose table cell was
                    // an empty string also counts as present and keeps the empty string.
                    if (!locale.valueMap.containsKey(key)) {
                        locale.valueMap.put(key, oldLocaleRecord.getValue());
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first locale whose code equals the given one exactly, with
     * letter case significant. It returns null when none matches, including for an empty list.
     */
    Locale findLocaleInList(List<Locale> list, String localeCode) {
        for (Locale locale: list) {
            if (locale.code.equals(localeCode)) {
                return locale;
            }
        }
        // Callers treat null as "no previous data for this code" and skip copying.
        return null;
    }

    /**
     * Persists the code under LocaleKey, records it in lastSettedLocaleCode, then notifies
     * listeners. The locale list is not touched; the next getCurrentLocale resolves the new code
     * against it. Saving a locale that the allow-list excludes is allowed, but the next
     * getCurrentLocale will replace it with an allowed one and notify listeners again.
     */
    @SuppressWarnings("WeakerAccess")
    public void changeCurrentLocale(@NonNull Context context, @NonNull Locale newCurrentLocale) {
        // Saved before notifying, so a listener that calls getCurrentLocale or getText already
        // sees the new locale.
        DataManager.saveData(context, LocaleKey, newCurrentLocale.code);
        // Keeps lastSettedLocaleCode in step with storage without another read.
        lastSettedLocaleCode = newCurrentLocale.code;

        // Walks backwards so that removing a cleared reference at index i does not shift entries
        // still to be visited. As a result, listeners are called in reverse registration order.
        for (int i = listenerList.size() - 1; i >= 0; i--) {
            // A null referent means the listener object has already been garbage-collected.
            Listener listener = listenerList.get(i).get();
            if (listener == null) {
                // Pruning happens only here, so cleared references accumulate until the next
                // locale change.
                listenerList.remove(i);
            } else {
                // Called synchronously on the caller's thread, once per registration. A listener
                // added twice is therefore notified twice.
                listener.localeDidChange();
            }
        }
    }

    /**
     * Holds the listener only weakly. The registering code must keep its own strong reference, or
     * the listener can be collected and silently stop receiving calls. Nothing is unregistered
     * explicitly; cleared references are dropped during the next change.
     */
    public void addListener(@NonNull Listener listener) {
        // Duplicates are not checked, so registering the same listener again adds a second
        // reference to it.
        listenerList.add(new WeakReference<>(listener));
    }

    /**
     * Convenience lookup through shared. Each call runs getCurrentLocale, so the first call
     * triggers the data load, every call reads the saved code through DataManager, and a call may
     * save a replacement locale when the allow-list excludes the stored one. Unknown IDs come back
     * unchanged: getText(context, "no_such_id") returns "no_such_id".
     */
    public static String getText(Context context, String textID) {
        return shared.getCurrentLocale(context).value(textID);
    }

    /**
     * Translates a server error message into localized text. Each map key is compared with the
     * message ignoring case, first for equality and then as a substring of the message, and the
     * first key that matches decides. HashMap iteration order is unspecified, so if a message
     * contains two keys, either may win. With no match, the message is returned unchanged.
     */
    public static String getErrorText(Context context, String errorText) {
        // These are raw Map.Entry values, hence the String casts; every key and value put in the
        // static block is a String.
        for (Map.Entry entry : errorTextToTextIDMap.entrySet()) {
            // An exact match, ignoring case, takes precedence within the same entry over the
            // containment test below.
            if(((String)entry.getKey()).equalsIgnoreCase(errorText)) {
                return LocaleService.getText(context, (String)entry.getValue());
            }
            // Guards the lowercasing below. A null message skips the containment test;
            // equalsIgnoreCase(null) is false, so the loop ends and null is returned.
            if (errorText != null) {
                // Example: a message such as "Unable to resolve host ..." followed by details,
                // once lowercased, contains "unable to resolve host", so the no_network text is
                // returned.
                if(errorText.toLowerCase().contains(((String)entry.getKey()).toLowerCase())) {
                    return LocaleService.getText(context, (String)entry.getValue());
                }
            }
        }
        // Unmatched messages are returned exactly as the server sent them, so untranslated server
        // text may reach the user.
        return errorText;
    }

    /**
     * Chooses the table text that the merge will parse. It must run before the first
     * getCurrentLocale or getText call to have any effect, because the merge happens only once.
     * After this call localesationJsonFromServer is never null.
     */
    public static void prepareLocalizationFromServer(Context applicationContext) {
        // Hands both the URL and the cache file name to FilesUtility. Whatever string comes back
        // is used as raw table JSON without checks here. Malformed text is caught only by the
        // merge's first parse, which then falls back to the embedded copy.
        String onlineLocale = FilesUtility.prepareJsonFromUrl(applicationContext, urlLocalisation, serverLocalisationCacheFileName);
        // A null or empty result counts as no data, and the embedded copy is used instead.
        if (onlineLocale != null && !onlineLocale.isEmpty()) {
            localesationJsonFromServer = onlineLocale;
        }
        else localesationJsonFromServer = localCopyOfServerLocale;
    }

    /**
     * Installs the operator's allow-list, replacing the BuildConfig default. The list object
     * itself is kept and lowercased in place, so the caller's strings change and later edits by
     * the caller are seen here. The argument must not be null, because size() is called on it.
     * Listeners are not notified; the next getCurrentLocale applies the new filter and may switch
     * the saved locale.
     */
    public static void setVisibleOnOperatorLanguages(ArrayList<String> visibleOnOperatorLanguages) {
        visibleForThisOperatorLocalizationLanguages = visibleOnOperatorLanguages;

        // воизбежание карнавала приведем к нижнему регистру
        for (int i=0; i < visibleForThisOperatorLocalizationLanguages.size(); i++) {
            // Example: [EN, Ru] becomes [en, ru], which matches the lowercase table codes in the
            // exact checks of getLocaleList and getCurrentLocale.
            visibleForThisOperatorLocalizationLanguages.set(i, visibleForThisOperatorLocalizationLanguages.get(i).toLowerCase());
        }
    }


    //region data

    private final List<WeakReference<Listener>> listenerList = new ArrayList<>();
    /**
     * Guards the one-time plist parse and merge in getCurrentLocale. It is set once and never
     * reset, so the locale data is built only once for the life of shared.
     */
    private boolean dataIsParsed = false;

    //endregion


    //region private

    private void parseLocalizationData(@NonNull final Context context) {
        // Loads the bundled plist and attaches to each locale currently in allLocaleList the
        // dictionary stored under its code. On the first call that list holds only the two seed
        // locales, so only en and ru receive plist strings. A code missing from the plist gives a
        // null map, and value() then returns IDs unchanged.
        try {
            String rawData = DataManager.loadRaw(context, R.raw.localization);
            // The top-level plist object is expected to map locale codes to string dictionaries;
            // the unchecked cast below relies on that.
            Map<String, Object> plistObject = DataManager.parsePlist(rawData);

            // Iterates whichever list is current. Calling this after a merge would overwrite the
            // merged maps with plist-only data.
            for (Locale locale : allLocaleList) {
                // Replaces any map the locale already had. A value under a code that is not a map
                // throws a ClassCastException, which the catch below handles.
                locale.valueMap = (Map<String, String>) plistObject.get(locale.code);
            }
        } catch (Exception e) {
            // Failures are only logged. Locales not yet reached keep their previous maps, which
            // are null on the first run, and the merge still runs afterwards.
            AppLog.error(e);
        }
    }

    //endregion


    //region Locale

    static Gson gson = new Gson();

    /**
     * One language: its display name, its code, a java.util.Locale built from the code, and its
     * string map. It is an inner (non-static) class, so each instance is tied to the LocaleService
     * that created it. Only code inside LocaleService can call its private constructor.
     */
    public class Locale {

        //region init

        private Locale(@NonNull final String nameNew, @NonNull final String codeNew) {
            // The name comes first, so the merge passes row 1's cell as the name and row 0's cell
            // as the code, e.g. Azərbaycan dili and az.
            this.name = nameNew;
            this.code = codeNew;
            // Built from the code alone, with no country part; for example, code ru gives a Locale
            // whose language is ru.
            this.localeObject = new java.util.Locale(codeNew);
        }

        //endregion


        //region keys

        @NonNull
        public final String name;

        /**
         * The code that every check compares against: the allow-list, the saved setting, plist
         * keys and table columns. Case handling differs between checks: findLocaleInList and
         * getLocaleList are exact, while getCurrentLocale's final match ignores case.
         */
        @NonNull
        public final String code;

        /**
         * Platform Locale derived from code and fixed at construction.
         */
        @NonNull
        public final java.util.Locale localeObject;

        //endregion


        //region localization

        @Nullable
        public Map<String, String> valueMap;

        /**
         * Returns the text for an ID, or the ID itself when there is no map or no entry. A missing
         * translation therefore shows the raw key instead of failing.
         */
        @NonNull
        public String value(@NonNull final String valueID) {
            // A null map means the plist had no dictionary for this code and no merge filled it,
            // for example a seed locale when both the plist read and the merge failed.
            if (valueMap == null) return valueID;

            // The ID is lowercased before lookup, then looked up as given, so a key stored with
            // capitals is also found. For example, "Menu_Home" finds menu_home.
            String value = valueMap.get(valueID.toLowerCase());
            if (value == null) value = valueMap.get(valueID);
            // An empty string counts as found and is returned as an empty string.
            if (value != null) return value;

            // Example: value("menu_xyz") with no such key in either form returns "menu_xyz".
            return valueID;
        }

        //endregion


        @Override
        public String toString() {
            // Returns the display name, e.g. Русский, which is what any code that renders a Locale
            // through toString shows.
            return name;
        }
    }

    //endregion


    //region Listener

    public interface Listener {
        /**
         * Called from changeCurrentLocale after the new code is saved, on the caller's thread. It
         * can also be called from inside getCurrentLocale when the allow-list forces a switch.
         */
        void localeDidChange();
    }

    //endregion


    // соответствие текстов ошибок сервера идентификаторам локализованных строк
    static HashMap<String, String> errorTextToTextIDMap = new HashMap<>();

    static {
        // Keys are matched ignoring case by getErrorText, so their letter case here makes no
        // difference. The values are text IDs looked up through getText. Keys are also matched as
        // substrings, so each one catches any longer message that contains it.
        errorTextToTextIDMap.put("No operators", "no_operators_login_error");
        errorTextToTextIDMap.put("invalid credentials", "invalid_credentials_login_error");
        errorTextToTextIDMap.put("You need to log in with your STB to initialize your subscription.", "need_login_with_STB_login_error");
        errorTextToTextIDMap.put("the requested content is not available in your geographical location", "content_is_not_available_by_geo_location_error");
        // Maps to the page_not_found ID, whose English text in the embedded table is a generic
        // internal API error.
        errorTextToTextIDMap.put("page not found", "page_not_found");
        errorTextToTextIDMap.put("subscriber blocked", "subscriber_blocked");
        // Matched as a substring, so a longer server message that contains this phrase also maps
        // to password_tooshort.
        errorTextToTextIDMap.put("subscriber password is too short", "password_tooshort");
        errorTextToTextIDMap.put("invalid asset id", "invalid_asset_id");
        errorTextToTextIDMap.put("invalid resource id", "invalid_resource_id");
        errorTextToTextIDMap.put("no entitlement", "no_entitlement");
        errorTextToTextIDMap.put("invalid subscriber nar msisdn", "invalid_subscriber_nar_msisdn");
        errorTextToTextIDMap.put("invalid registration code", "invalid_registration_code");
        errorTextToTextIDMap.put("invalid password reset code", "invalid_password_reset_code");
        errorTextToTextIDMap.put("invalid subscriber nar password", "invalid_subscriber_nar_password");
        // Maps to the ID password_toosimple, not to a key spelled like the message.
        errorTextToTextIDMap.put("password is too weak", "password_toosimple");
        // Maps the format error to the text that tells the user what form the login must take.
        errorTextToTextIDMap.put("incorrect nar msisdn format", "login_format_error_nar");
        // Substring matching is what makes this entry work on exception messages that continue
        // past the phrase.
        errorTextToTextIDMap.put("Unable to resolve host", "no_network");
        // A short key, so any message containing "already registered" anywhere maps to
        // error_registered.
        errorTextToTextIDMap.put("already registered", "error_registered");

        // языки оператора по умолчанию
        if (!BuildConfig.default_available_language_list.isEmpty()) {
            // Comma-split defaults from the build config apply until setVisibleOnOperatorLanguages
            // replaces them. Entries are neither lowercased nor trimmed, so "en, ru" yields en and
            // " ru", and the leading space keeps " ru" from matching. An empty setting leaves the
            // field null, which means no filter.
            visibleForThisOperatorLocalizationLanguages = new ArrayList<>(Arrays.asList(BuildConfig.default_available_language_list.split(",")));
        }
    }

}
