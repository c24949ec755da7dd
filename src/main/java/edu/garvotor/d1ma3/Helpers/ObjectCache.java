/*
 * Caches app data on internal storage. JSON strings from callers are parsed with Gson into model
 * objects, stamped with the current time in LastRefreshed, written as Kryo binary files under the
 * Context's files directory, and returned. The get methods read those same files back, and the
 * store methods write ready-made objects or single parts of a _MeDelta. Each kind of data pairs
 * its writers and reader through one path, built either as filesDir + "/" + user + "_" + a string
 * resource for per-user data or as filesDir + a string resource for shared data, so every writer
 * and its reader must build that path the same way. No method throws a caught failure to its
 * caller: errors are logged, and the method returns whatever value it held at that point, often
 * null.
 */
package edu.garvotor.d1ma3.Helpers;

import android.content.Context;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._Ads;
import edu.garvotor.d1ma3.Models._Announcement;
import edu.garvotor.d1ma3.Models._Announcements;
import edu.garvotor.d1ma3.Models._Bldg;
import edu.garvotor.d1ma3.Models._Bldgs;
import edu.garvotor.d1ma3.Models._ContentPreview;
import edu.garvotor.d1ma3.Models._CourseAnnouncement;
import edu.garvotor.d1ma3.Models._CourseAnnouncements;
import edu.garvotor.d1ma3.Models._CourseCalendarEntries;
import edu.garvotor.d1ma3.Models._CourseCalendarEntry;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._CourseSections;
import edu.garvotor.d1ma3.Models._DragonCardAccounts;
import edu.garvotor.d1ma3.Models._DragonCardMealPlan;
import edu.garvotor.d1ma3.Models._DragonCardMealPlans;
import edu.garvotor.d1ma3.Models._DragonCardMealPlansDelta;
import edu.garvotor.d1ma3.Models._DragonCardMealSwipes;
import edu.garvotor.d1ma3.Models._GradebookEntries;
import edu.garvotor.d1ma3.Models._GradebookEntry;
import edu.garvotor.d1ma3.Models._Hold;
import edu.garvotor.d1ma3.Models._Holds;
import edu.garvotor.d1ma3.Models._HoldsDelta;
import edu.garvotor.d1ma3.Models._Interview;
import edu.garvotor.d1ma3.Models._Interviews;
import edu.garvotor.d1ma3.Models._InterviewsDelta;
import edu.garvotor.d1ma3.Models._LeaveBalances;
import edu.garvotor.d1ma3.Models._LmsCourseData;
import edu.garvotor.d1ma3.Models._LocalFilter;
import edu.garvotor.d1ma3.Models._MeDelta;
import edu.garvotor.d1ma3.Models._MealSwipe;
import edu.garvotor.d1ma3.Models._Merchant;
import edu.garvotor.d1ma3.Models._Merchants;
import edu.garvotor.d1ma3.Models._PhotoIdentity;
import edu.garvotor.d1ma3.Models._Place;
import edu.garvotor.d1ma3.Models._PlaceCategories;
import edu.garvotor.d1ma3.Models._Places;
import edu.garvotor.d1ma3.Models._SGAAppointment;
import edu.garvotor.d1ma3.Models._Tag;
import edu.garvotor.d1ma3.Models._Tags;
import edu.garvotor.d1ma3.Models._WWFullSession;
import edu.garvotor.d1ma3.Models._WWFullSessions;
import edu.garvotor.d1ma3.Models._WWLocation;
import edu.garvotor.d1ma3.Models._WWLocations;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWOrientations;
import edu.garvotor.d1ma3.Models._WWRegistration;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSession;
import edu.garvotor.d1ma3.Models._WWSessions;
import edu.garvotor.d1ma3.Models._WWUserCollege;
import edu.garvotor.d1ma3.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no open streams and no shared Kryo instance; every method creates its own Kryo and stream,
 * so an instance carries only the context and the user name.
 */
public class ObjectCache {

    /**
     * Prefix for log tags; each method appends its own suffix, which does not always match the
     * method name (for example ".deserSwipes" or ".getUC").
     */
    private String CLASSNAME = "ObjectCache";
    /**
     * Supplies both the files directory that every path starts from and the string resources that
     * give most of the file names.
     */
    private Context c;
    /**
     * Per-user file name prefix. The one-argument constructor leaves it null, and string
     * concatenation then writes the literal "null_" into per-user paths, so that constructor suits
     * only the shared files.
     */
    private String user;

    /**
     * Meant for the shared, non-user files, since user stays null.
     */
    public ObjectCache(Context c) {
        this.c = c;
    }

    /**
     * Needed by every per-user reader and writer; getOrientation copies both values into a second
     * instance.
     */
    public ObjectCache(Context c, String user) {
        this.c = c;
        this.user = user;
    }


    /**
     * Strips every "/" before resolving the name inside the files directory, so a path-like
     * argument such as "a/b.bin" becomes "ab.bin" and stays at the top level of that directory.
     */
    public void deleteCommonFile(String filename) {
        filename = filename.replace("/", "");

        deleteFile(filename);
    }
    /**
     * Resolves the name relative to the files directory. File.delete returns false instead of
     * throwing when the file is missing, and that result is discarded, so callers cannot tell
     * whether anything was removed.
     */
    public void deleteFile(String filename) {
        File file = new File(c.getFilesDir(), filename);
        file.delete();
    }

    /**
     * Parses one _Ads object, not an array. If Gson returns null, as it does for an empty string,
     * setting LastRefreshed throws a NullPointerException that is caught and logged; nothing is
     * written and null is returned. The return inside finally also discards any throwable that the
     * catch does not handle.
     */
    public _Ads deserializeAds(String json) {
        _Ads data = null;

        try {
            Type collectionType = new TypeToken<_Ads>() {
            }.getType();
            data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            // Registration happens on the writing side only; the readers below call readObject on
            // a Kryo with nothing registered.
            kryo.register(_Ads.class);
            // Unlike the other paths, this name is fixed in code instead of taken from resources,
            // and it carries no user prefix, so all users share it.
            String fileName = c.getFilesDir() + "/" + "common_ads.bin";

            // Opening FileOutputStream truncates the existing file first, so a failure during the
            // write leaves a shortened file instead of the previous copy. Try-with-resources
            // flushes and closes the Kryo Output.
            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeAds", "ERROR: " + e.toString());
        } finally {
            return data;
        }
    }
    /**
     * The JSON must be an array of _Announcement, which is placed in a freshly built wrapper. Even
     * when parsing throws, the caller gets a non-null _Announcements with null Data. For null or
     * empty JSON, Gson yields null, and the wrapper is still stamped and written with null Data,
     * which replaces any earlier cache.
     */
    public _Announcements deserializeAnnouncements(String json) {
        _Announcements data = new _Announcements();

        try {
            Type collectionType = new TypeToken<_Announcement[]>() {
            }.getType();
            data.Data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Announcements.class);
            // Same per-user path that getAnnouncements and storeAnnouncements build; all three
            // must stay in step.
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.announcements);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeAnnouncements", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Shared buildings cache. It follows the wrapper pattern of deserializeAnnouncements but has
     * no user prefix.
     */
    public _Bldgs deserializeBuildings(String json){
        _Bldgs data = new _Bldgs();

        try {
            Type collectionType = new TypeToken<_Bldg[]>() {
            }.getType();
            data.Data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Bldgs.class);
            // No separator is inserted between the files directory and the resource, so the
            // resource string alone decides where the file lands; getBuildings builds the
            // identical string.
            String fileName = c.getFilesDir() + c.getResources().getString(R.string.buildings);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeBuildings", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Single-object parse like deserializeAds: a null parse result causes a caught
     * NullPointerException and a null return, with nothing saved.
     */
    public _ContentPreview deserializeContentPreview(String json) {
        _ContentPreview data = null;

        try {
            Type collectionType = new TypeToken<_ContentPreview>() {
            }.getType();
            data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_ContentPreview.class);
            String fileName = c.getFilesDir() + c.getResources().getString(R.string.contentPreview);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeContentPreview", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Empty input keeps the cache. When Gson returns null or a zero-length array, nothing is
     * written, and the copy last saved, as read by getFullSessions, is returned instead; that copy
     * is null if no file exists yet. For example, "[]" returns the cached sessions unchanged,
     * while a one-element array replaces the file. If parsing throws, the empty wrapper built
     * above is returned, not the cached copy.
     */
    public _WWFullSessions deserializeFullSessions(String json) {
        _WWFullSessions data = new _WWFullSessions();

        try {
            Type collectionType = new TypeToken<_WWFullSession[]>() {
            }.getType();
            _WWFullSession[] sessions = new Gson().fromJson(json, collectionType);

            if (sessions == null || sessions.length == 0) {
                data = getFullSessions();
            } else {
                data.Data = sessions;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_WWFullSessions.class);
                // Must match the path in getFullSessions, because that getter is both the reader
                // and the fallback above.
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwFullSessions);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeFullSessions", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Holds sit one level deeper: the parsed array goes into a _HoldsDelta stored in _Holds.Data.
     * That is the same shape storeHolds copies out of a _MeDelta, so getHolds reads one structure
     * from either writer. A null parse result is still stamped and written.
     */
    public _Holds deserializeHolds(String json) {
        _Holds data = new _Holds();
        // Built before the try so the nested wrapper exists even when parsing throws.
        data.Data = new _HoldsDelta();

        try {
            Type collectionType = new TypeToken<_Hold[]>() {
            }.getType();
            _Hold[] holds = new Gson().fromJson(json, collectionType);
            data.Data.Data = holds;
            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Holds.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.holds);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeHolds", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Same nesting as deserializeHolds: the array goes inside an _InterviewsDelta so it lines up
     * with what storeInterviews writes.
     */
    public _Interviews deserializeInterviews(String json) {
        _Interviews data = new _Interviews();
        data.Data = new _InterviewsDelta();

        try {
            Type collectionType = new TypeToken<_Interview[]>() {
            }.getType();
            _Interview[] interviews = new Gson().fromJson(json, collectionType);

            data.Data.Data = interviews;
            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Interviews.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.interviews);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeInterviews", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * The _MealSwipe array sits directly in the wrapper's Data, unlike meal plans, which sit one
     * level deeper. A null parse result is still stamped and written.
     */
    public _DragonCardMealSwipes deserializeMealSwipes(String json) {
        _DragonCardMealSwipes data = new _DragonCardMealSwipes();

        try {
            Type collectionType = new TypeToken<_MealSwipe[]>() {
            }.getType();
            data.Data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_DragonCardMealSwipes.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.meal_swipes);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserSwipes", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Nested like holds: the plans array goes into a _DragonCardMealPlansDelta, the same shape
     * storeMealPlans takes from a _MeDelta, and getMealPlans reads either.
     */
    public _DragonCardMealPlans deserializeMealPlans(String json){
        _DragonCardMealPlans data = new _DragonCardMealPlans();
        data.Data = new _DragonCardMealPlansDelta();

        try {
            Type collectionType = new TypeToken<_DragonCardMealPlan[]>() {
            }.getType();
            _DragonCardMealPlan[] plans = new Gson().fromJson(json, collectionType);
            data.Data.Data = plans;

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_DragonCardMealPlans.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.meal_plans);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserMeals", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Parses the combined update object whose parts the store methods below split into separate
     * caches. A null result, from null or empty JSON, counts as no update: it is logged at debug
     * level, nothing is written, and null is returned. Callers must check for null before passing
     * the result on, because the store methods dereference their argument and would only log a
     * NullPointerException.
     */
    public _MeDelta deserializeMeDelta(String json) {
        _MeDelta data = null;

        try {
            Type collectionType = new TypeToken<_MeDelta>() {
            }.getType();
            data = new Gson().fromJson(json, collectionType);

            if (data != null) {
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_MeDelta.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.meDelta);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            } else {
                // Log tags in this method say storeMeDelta instead of deserializeMeDelta, which
                // matters when filtering logcat.
                Log.d(CLASSNAME + ".storeMeDelta", "No updated data");
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeMeDelta", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Shared merchants cache with the same wrapper pattern as buildings; a null parse is stored as
     * a wrapper with null Data.
     */
    public _Merchants deserializeMerchants(String json) {
        _Merchants data = new _Merchants();

        try {
            Type collectionType = new TypeToken<_Merchant[]>() {
            }.getType();
            data.Data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Merchants.class);
            String fileName = c.getFilesDir() + c.getResources().getString(R.string.merchants);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeMerchants", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * The pre-built object is overwritten by the parse result, so a null result is not covered by
     * any fallback. Setting LastRefreshed throws, the error is logged, and null is returned with
     * nothing written.
     */
    public _PhotoIdentity deserializePhotoIdentity(String json) {
        _PhotoIdentity data = new _PhotoIdentity();

        try {
            Type collectionType = new TypeToken<_PhotoIdentity>() {
            }.getType();
            data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_PhotoIdentity.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.photoIdentity);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializePhotoIdentity", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Shared places cache with the same wrapper pattern and path rules as deserializeBuildings.
     */
    public _Places deserializePlaces(String json) {
        _Places data = new _Places();

        try {
            Type collectionType = new TypeToken<_Place[]>() {
            }.getType();
            data.Data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Places.class);
            String fileName = c.getFilesDir() + c.getResources().getString(R.string.places);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializePlaces", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Same empty-input fallback as deserializeFullSessions: it returns the cached copy from
     * getOrientations when the array is null or empty. getOrientation searches the file written
     * here.
     */
    public _WWOrientations deserializeOrientations(String json) {
        _WWOrientations data = new _WWOrientations();

        try {
            Type collectionType = new TypeToken<_WWOrientation[]>() {
            }.getType();
            _WWOrientation[] orientations = new Gson().fromJson(json, collectionType);

            if (orientations == null || orientations.length == 0) {
                data = getOrientations();
            } else {
                data.Data = orientations;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_WWOrientations.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwOrientations);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeOrientations", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Empty-input fallback to getSessions; otherwise it replaces the per-user sessions file.
     */
    public _WWSessions deserializeSessions(String json) {
        _WWSessions data = new _WWSessions();

        try {
            Type collectionType = new TypeToken<_WWSession[]>() {
            }.getType();
            _WWSession[] sessions = new Gson().fromJson(json, collectionType);

            if (sessions == null || sessions.length == 0) {
                data = getSessions();
            } else {
                data.Data = sessions;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_WWSessions.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwSessions);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeSessions", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Empty-input fallback to getLocations; otherwise it replaces the per-user locations file.
     */
    public _WWLocations deserializeLocations(String json) {
        _WWLocations data = new _WWLocations();

        try {
            Type collectionType = new TypeToken<_WWLocation[]>() {
            }.getType();
            _WWLocation[] locations = new Gson().fromJson(json, collectionType);

            if (locations == null || locations.length == 0) {
                data = getLocations();
            } else {
                data.Data = locations;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_WWLocations.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwLocations);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeLocations", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Empty-input fallback to getRegistrations. storeRegistrations writes the same file from an
     * object that is already built.
     */
    public _WWRegistrations deserializeRegistrations(String json) {
        _WWRegistrations data = new _WWRegistrations();

        try {
            Type collectionType = new TypeToken<_WWRegistration[]>() {
            }.getType();
            _WWRegistration[] regs = new Gson().fromJson(json, collectionType);

            if (regs == null || regs.length == 0) {
                data = getRegistrations();
            } else {
                data.Data = regs;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_WWRegistrations.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwRegistrations);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeRegistrations", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Colleges and tracks share the _Tags type but use different resource names, so the two lists
     * live in separate files. A null or empty array returns the cached copy from getColleges.
     */
    public _Tags deserializeColleges(String json) {
        _Tags data = new _Tags();

        try {
            Type collectionType = new TypeToken<_Tag[]>() {
            }.getType();
            _Tag[] colleges = new Gson().fromJson(json, collectionType);

            if (colleges == null || colleges.length == 0) {
                data = getColleges();
            } else {
                data.Data = colleges;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_Tags.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwColleges);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeColleges", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * The response is parsed as an array, but only one appointment is kept and returned.
     */
    public _SGAAppointment deserializeSGA(String json) {
        _SGAAppointment data = new _SGAAppointment();

        try {
            Type collectionType = new TypeToken<_SGAAppointment[]>() {
            }.getType();
            _SGAAppointment[] appts = new Gson().fromJson(json, collectionType);

            if (appts == null || appts.length == 0) {
                // With no appointments, the cached one from getSGA is returned, possibly null. The
                // empty object built at the top is returned only if parsing throws.
                data = getSGA();
            } else {
                //Grab first element from array
                data = appts[0];
                // Elements after the first are dropped: a two-element array stores and returns
                // only index 0.
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_SGAAppointment.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwSGA);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeSGA", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Tracks follow the colleges pattern with their own file; empty input returns the cached copy
     * from getTracks.
     */
    public _Tags deserializeTracks(String json) {
        _Tags data = new _Tags();

        try {
            Type collectionType = new TypeToken<_Tag[]>() {
            }.getType();
            _Tag[] tracks = new Gson().fromJson(json, collectionType);

            if (tracks == null || tracks.length == 0) {
                data = getTracks();
            } else {
                data.Data = tracks;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_Tags.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwTracks);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserializeTracks", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Gson's result replaces the initial value, so a null result ends in a caught
     * NullPointerException and a null return, not the empty object built first.
     */
    public _WWUserCollege deserializeUserCollege(String json) {
        _WWUserCollege data = new _WWUserCollege();

        try {
            Type collectionType = new TypeToken<_WWUserCollege>() {
            }.getType();
            data = new Gson().fromJson(json, collectionType);

            data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_WWUserCollege.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwUserCollege);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, data);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".deserUC", e.toString());
        } finally {
            return data;
        }
    }
    /**
     * Readers share one pattern: build the path exactly as the matching writer does, read with a
     * fresh Kryo, and return null on any failure, including a missing file on first run.
     */
    public _ActiveCourses getActiveCourses() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.activeCourses);
        _ActiveCourses actives = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            actives = kryo.readObject(in, _ActiveCourses.class);
        } catch (Exception e) {
            // getMessage is logged here instead of toString, so the log shows only the message
            // text without the exception type.
            Log.e(CLASSNAME + ".getActiveCourses()", e.getMessage());
        } finally {
            return actives;
        }
    }
    /**
     * Reads the file written by both deserializeAnnouncements and storeAnnouncements, whichever
     * ran last.
     */
    public _Announcements getAnnouncements() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.announcements);
        _Announcements announcements = null;
        try (Input in = new Input(new FileInputStream(fileName))) {

            announcements = kryo.readObject(in, _Announcements.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getAnnouncements()", e.getMessage());
        } finally {
            return announcements;
        }
    }
    /**
     * Shared file with no user prefix; the path is built exactly as in deserializeBuildings.
     */
    public _Bldgs getBuildings() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + c.getResources().getString(R.string.buildings);
        _Bldgs bldgs = null;
        try (Input in = new Input(new FileInputStream(fileName))) {

            bldgs = kryo.readObject(in, _Bldgs.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getBuildings()", e.getMessage());
        } finally {
            return bldgs;
        }
    }
    /**
     * Reads the shared preview file written by deserializeContentPreview.
     */
    public _ContentPreview getContentPreview() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + c.getResources().getString(R.string.contentPreview);
        _ContentPreview preview = null;
        try (Input in = new Input(new FileInputStream(fileName))) {

            preview = kryo.readObject(in, _ContentPreview.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getContentPreview()", e.getMessage());
        } finally {
            return preview;
        }
    }
    /**
     * Reads what storeCourseSections wrote. storeLmsCourseData also calls this to learn which
     * courses to seed before merging.
     */
    public _CourseSections getCourseSections() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.course_sections);
        _CourseSections sections = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            sections = kryo.readObject(in, _CourseSections.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getCourseSections()", e.getMessage());
        } finally {
            return sections;
        }
    }
    /**
     * Reads the per-user accounts file written by storeDragonCardAccounts.
     */
    public _DragonCardAccounts getDragonCardAccounts() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.accounts);
        _DragonCardAccounts accounts = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            accounts = kryo.readObject(in, _DragonCardAccounts.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getDragonCardAccounts()", e.getMessage());
        } finally {
            return accounts;
        }
    }
    /**
     * Maps the location type to one of four shared filter files. The strings must match those in
     * storeFilter exactly, including case.
     */
    public _LocalFilter getFilter(String locationType) {
        Kryo kryo = new Kryo();
        // Any other type, for example "parking", leaves the name empty. FileInputStream then
        // throws FileNotFoundException, which is caught, and null is returned.
        String fileName = "";

        // A null locationType throws a NullPointerException here, outside the try, so it reaches
        // the caller.
        if (locationType.equals("buildings")) {
            fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_buildings);
        } else if (locationType.equals("places")) {
            fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_places);
        } else if (locationType.equals("food")) {
            fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_food);
        } else if (locationType.equals("shopping")) {
            fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_shop);
        }

        _LocalFilter filter = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            filter = kryo.readObject(in, _LocalFilter.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getLocalFilter()", e.getMessage());
        } finally {
            return filter;
        }
    }
    /**
     * Reads the file written by deserializeHolds or storeHolds; both store the nested _HoldsDelta
     * shape.
     */
    public _Holds getHolds() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.holds);
        _Holds holds = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            holds = kryo.readObject(in, _Holds.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getHolds()", e.getMessage());
        } finally {
            return holds;
        }
    }
    /**
     * Reads the file written by deserializeInterviews or storeInterviews.
     */
    public _Interviews getInterviews() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.interviews);
        _Interviews interviews = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            interviews = kryo.readObject(in, _Interviews.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getInterviews()", e.getMessage());
        } finally {
            return interviews;
        }
    }
    /**
     * Reads the file written by storeLeaveBalances.
     */
    public _LeaveBalances getLeaveBalances() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.leave_balances);
        _LeaveBalances balances = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            balances = kryo.readObject(in, _LeaveBalances.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getLeaveBalances()", e.getMessage());
        } finally {
            return balances;
        }
    }
    /**
     * Reads the merged LMS data. storeLmsCourseData calls this first and appends new items to the
     * result before writing it back.
     */
    public _LmsCourseData getLmsCourseData() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.lms_course_data);
        _LmsCourseData data = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            data = kryo.readObject(in, _LmsCourseData.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getLmsCourseData", e.getMessage());
        } finally {
            return data;
        }
    }
    /**
     * Reads the file written by deserializeMealPlans or storeMealPlans.
     */
    public _DragonCardMealPlans getMealPlans() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.meal_plans);
        _DragonCardMealPlans plans = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            plans = kryo.readObject(in, _DragonCardMealPlans.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getMealPlans()", e.getMessage());
        } finally {
            return plans;
        }
    }
    /**
     * Same outcome as the other readers, but it returns from inside try and catch instead of
     * through finally.
     */
    public _MeDelta getMeDelta() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.meDelta);

        try (Input in = new Input(new FileInputStream(fileName))) {

            return kryo.readObject(in, _MeDelta.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getMeDelta", e.getMessage());
            return null;
        }
    }
    /**
     * Reads the shared merchants file written by deserializeMerchants.
     */
    public _Merchants getMerchants() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + c.getResources().getString(R.string.merchants);
        _Merchants merchants = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            merchants = kryo.readObject(in, _Merchants.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getMerchants()", e.getMessage());
        } finally {
            return merchants;
        }
    }
    /**
     * Reads the per-user file written by deserializePhotoIdentity or storePhotoIdentity.
     */
    public _PhotoIdentity getPhotoIdentity() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.photoIdentity);
        _PhotoIdentity identity = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            identity = kryo.readObject(in, _PhotoIdentity.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getPhotoIdentity()", e.getMessage());
        } finally {
            return identity;
        }
    }
    /**
     * Reads the shared file written by storePlaceCategories.
     */
    public _PlaceCategories getPlaceCategories() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + c.getResources().getString(R.string.place_categories);
        _PlaceCategories categories = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            categories = kryo.readObject(in, _PlaceCategories.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getPlaceCategories()", e.getMessage());
        } finally {
            return categories;
        }
    }
    /**
     * Reads the shared places file written by deserializePlaces.
     */
    public _Places getPlaces() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + c.getResources().getString(R.string.places);
        _Places places = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            places = kryo.readObject(in, _Places.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getPlaces()", e.getMessage());
        } finally {
            return places;
        }
    }
    /**
     * Also serves as the fallback in deserializeFullSessions when a response is empty. Its log tag
     * reads getSessions(), the same as the next method's.
     */
    public _WWFullSessions getFullSessions() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwFullSessions);
        _WWFullSessions sessions = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            sessions = kryo.readObject(in, _WWFullSessions.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getSessions()", e.getMessage());
        } finally {
            return sessions;
        }
    }
    /**
     * Plain reader, and also the fallback for deserializeSessions.
     */
    public _WWSessions getSessions() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwSessions);
        _WWSessions sessions = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            sessions = kryo.readObject(in, _WWSessions.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getSessions()", e.getMessage());
        } finally {
            return sessions;
        }
    }
    /**
     * Finds the cached orientation whose Role appears as a substring of wwRole. Every match
     * overwrites the previous one, so the last match in array order wins. With wwRole
     * "staff,student" and roles "staff" then "student", the "student" entry is returned. Returns
     * null when nothing is cached or nothing matches.
     */
    public _WWOrientation getOrientation(String wwRole) {
        Log.d(CLASSNAME + "getOrientation", "wwRole: " + wwRole);
        // The copy carries the same context and user, so it reads the same per-user orientations
        // file this instance would.
        ObjectCache oc = new ObjectCache(c, user);
        _WWOrientations orientations = oc.getOrientations();
        _WWOrientation orientation = null;

        if (orientations != null) {
            if (orientations.Data != null) {
                // No try here: a null wwRole, or a null Role in any entry, throws a
                // NullPointerException to the caller.
                for (_WWOrientation o : orientations.Data) {
                    if (wwRole.contains(o.Role)) {
                        orientation = o;
                    }
                }
            }
        }

        return orientation;
    }
    /**
     * Reads the per-user orientations file; getOrientation and the empty-input fallback in
     * deserializeOrientations both depend on it.
     */
    public _WWOrientations getOrientations() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwOrientations);
        _WWOrientations orientations = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            orientations = kryo.readObject(in, _WWOrientations.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getOrientations", e.getMessage());
        } finally {
            return orientations;
        }
    }
    /**
     * Reads the per-user locations file; also the fallback for deserializeLocations.
     */
    public _WWLocations getLocations() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwLocations);
        _WWLocations locations = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            locations = kryo.readObject(in, _WWLocations.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getLocations()", e.getMessage());
        } finally {
            return locations;
        }
    }
    /**
     * Reads the single stored appointment; also the fallback for deserializeSGA.
     */
    public _SGAAppointment getSGA() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwSGA);
        _SGAAppointment data = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            data = kryo.readObject(in, _SGAAppointment.class);
        } catch (Exception e) {
            Log.e(CLASSNAME + ".getSGA()", e.getMessage());
        } finally {
            return data;
        }
    }
    /**
     * Reads the tracks file, which is separate from the colleges file despite the shared _Tags
     * type.
     */
    public _Tags getTracks() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwTracks);
        _Tags tracks = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            tracks = kryo.readObject(in, _Tags.class);

        } catch (Exception e) {
            Log.e(CLASSNAME + ".getTracks()", e.getMessage());
        } finally {
            return tracks;
        }
    }
    /**
     * Reads the per-user file written by deserializeUserCollege.
     */
    public _WWUserCollege getUserCollege() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwUserCollege);
        _WWUserCollege uc = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            uc = kryo.readObject(in, _WWUserCollege.class);

        } catch (Exception e) {
            Log.e(CLASSNAME + ".getUC", e.getMessage());
        } finally {
            return uc;
        }
    }
    /**
     * Reads the colleges file; also the fallback for deserializeColleges.
     */
    public _Tags getColleges() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwColleges);
        _Tags colleges = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            colleges = kryo.readObject(in, _Tags.class);

        } catch (Exception e) {
            Log.e(CLASSNAME + ".getColleges()", e.getMessage());
        } finally {
            return colleges;
        }
    }
    /**
     * Reads the file written by deserializeRegistrations or storeRegistrations.
     */
    public _WWRegistrations getRegistrations() {
        Kryo kryo = new Kryo();
        String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwRegistrations);
        _WWRegistrations registrations = null;

        try (Input in = new Input(new FileInputStream(fileName))) {

            registrations = kryo.readObject(in, _WWRegistrations.class);

        } catch (Exception e) {
            Log.e(CLASSNAME + ".getRegistrations()", e.getMessage());
        } finally {
            return registrations;
        }
    }

    /**
     * Writes the caller's object as it is, without setting LastRefreshed. A null argument is
     * skipped silently, leaving any existing file untouched.
     */
    public void storeActiveCourses(_ActiveCourses actives) {
        if (actives != null) {
            try {
                Kryo kryo = new Kryo();
                kryo.register(_ActiveCourses.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.activeCourses);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, actives);
                }
            } catch (Exception e) {
                Log.e(CLASSNAME + ".storeActiveCourses", e.toString());
            }
        }
    }
    /**
     * Copies the announcements array from the update into a fresh wrapper and replaces the cache
     * only when the array has at least one element. An empty array keeps the old file and logs at
     * debug level. A null delta, Announcements or Data raises a NullPointerException that is
     * caught and logged.
     */
    public void storeAnnouncements(_MeDelta delta) {
        try {
            _Announcements data = new _Announcements();

            if (delta.Announcements.Data.length > 0) {
                data.Data = delta.Announcements.Data;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_Announcements.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.announcements);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            } else {
                Log.d(CLASSNAME + ".storeAnnouncements", "No updated data");
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeAnnouncements", e.toString());
        }
    }
    /**
     * Stores the update's own _CourseSections object, not a copy, so stamping LastRefreshed also
     * changes the object inside the caller's delta. Missing sections or a null Data leave the
     * cached file as it was.
     */
    public void storeCourseSections(_MeDelta delta) {
        try {
            _CourseSections data = new _CourseSections();

            if (delta.CourseSections != null) {
                if (delta.CourseSections.Data != null) {
                    data = delta.CourseSections;
                    data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                    Kryo kryo = new Kryo();
                    kryo.register(_CourseSections.class);
                    String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.course_sections);

                    try (Output out = new Output(new FileOutputStream(fileName))) {
                        kryo.writeObject(out, data);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeCourseSections", e.toString());
        }
    }
    /**
     * Replaces the accounts cache whenever the update's account data is non-null, even if it is
     * empty. A null DragonCardAccounts part throws, and the error is caught and logged.
     */
    public void storeDragonCardAccounts(_MeDelta delta) {
        try {
            _DragonCardAccounts data = new _DragonCardAccounts();

            if (delta.DragonCardAccounts.Data != null) {
                data.Data = delta.DragonCardAccounts.Data;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_DragonCardAccounts.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.accounts);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeDCAccounts", e.toString());
        }
    }
    /**
     * Chooses the shared file from filter.locationType using the same four strings as getFilter.
     * An unrecognized type leaves the name empty, so opening the stream fails and is only logged.
     * A null filter or a null type fails the same way inside the try.
     */
    public void storeFilter(_LocalFilter filter) {
        try {
            Kryo kryo = new Kryo();
            kryo.register(_LocalFilter.class);
            String fileName = "";

            if (filter.locationType.equals("buildings")) {
                fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_buildings);
            } else if (filter.locationType.equals("places")) {
                fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_places);
            } else if (filter.locationType.equals("food")) {
                fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_food);
            } else if (filter.locationType.equals("shopping")) {
                fileName = c.getFilesDir() + c.getResources().getString(R.string.filter_shop);
            }

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, filter);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeFilter", e.toString());
        }
    }
    /**
     * Copies the update's _HoldsDelta into a new _Holds with a fresh timestamp; a null Data keeps
     * the old file.
     */
    public void storeHolds(_MeDelta delta) {
        try {
            _Holds data = new _Holds();

            if (delta.Holds.Data != null) {
                data.Data = delta.Holds.Data;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_Holds.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.holds);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeHolds", e.toString());
        }
    }
    /**
     * Same rule as storeHolds, applied to interviews.
     */
    public void storeInterviews(_MeDelta delta) {
        try {
            _Interviews data = new _Interviews();

            if (delta.Interviews.Data != null) {
                data.Data = delta.Interviews.Data;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_Interviews.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.interviews);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeInterviews", e.toString());
        }
    }
    /**
     * Same rule, applied to leave balances. This is the only method here that writes the file
     * getLeaveBalances reads.
     */
    public void storeLeaveBalances(_MeDelta delta) {
        try {
            _LeaveBalances data = new _LeaveBalances();

            if (delta.LeaveBalances.Data != null) {
                data.Data = delta.LeaveBalances.Data;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_LeaveBalances.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.leave_balances);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeLeaveBalances", e.toString());
        }
    }
    /**
     * Merges LMS items from the update into the cached per-course lists instead of replacing them.
     * With an existing cache, each cached course section first gets an entry keyed "Crn.TermCode"
     * if missing; Crn 100 in term 5 gives "100.5". Then each announcement, calendar entry and
     * gradebook entry in the delta is appended to every cached entry with the same key. Without a
     * cache, the delta's list is stored whole. LastRefreshed is never set here.
     */
    public void storeLmsCourseData(_MeDelta delta) {
        try {
            _LmsCourseData data = new _LmsCourseData();
            // The sections are used only when the cache has data. In that case a null result makes
            // the loop below throw before the output file is opened, so the existing file stays
            // intact.
            _CourseSections sections = getCourseSections();
            _LmsCourseData oldData = getLmsCourseData();

            //Append to the current data when there is some existing data
            if (oldData != null) {
                // A cached object with a null list is handled like no cache: the delta list is
                // stored whole.
                if (oldData.Data != null) {
                    // Each cached course section gets a _CourseData with empty lists under its key if
                    // none exists yet, so delta items for that course have an entry to land in.
                    for (_CourseSection sec : sections.Data.Data) {
                        String crnterm = sec.Crn + "." + sec.Term.TermCode;
                        boolean found = false;

                        // The scan does not stop at the first match; found records only whether
                        // any entry carries the key.
                        for (_CourseData d : oldData.Data) {
                            if (d.CrnTerm.equals(crnterm)) {
                                found = true;
                            }
                        }

                        //If its a new course, create it
                        if (!found) {
                            _CourseData newData = new _CourseData();
                            newData.CrnTerm = crnterm;
                            newData.Announcements = new _CourseAnnouncements();
                            newData.Announcements.Data = new ArrayList<>();
                            newData.CalendarEntries = new _CourseCalendarEntries();
                            newData.CalendarEntries.Data = new ArrayList<>();
                            newData.GradebookEntries = new _GradebookEntries();
                            newData.GradebookEntries.Data = new ArrayList<>();

                            oldData.Data.add(newData);
                        }
                    }

                    //Now append all the data together in delta
                    for (int i = 0; i < delta.LmsCourseData.Data.size(); i++) {
                        // Delta entries whose key matches no cached entry are dropped, since items
                        // are added only inside a match. Nothing checks for items already present,
                        // so applying the same delta twice stores each item twice. A null
                        // Announcements, CalendarEntries or GradebookEntries on a delta entry
                        // throws and stops the whole merge before anything is written.
                        String crnterm = delta.LmsCourseData.Data.get(i).CrnTerm;

                        //If there is AnnouncementData in DELTA for CourseData at pos i&crnterm
                        if (delta.LmsCourseData.Data.get(i).Announcements.Data.size() > 0) {
                            //for _each_ of those elements, seek out the right place in oldData by matching crnterm
                            for (int j = 0; j < delta.LmsCourseData.Data.get(i).Announcements.Data.size(); ++j) {
                                _CourseAnnouncement ca = delta.LmsCourseData.Data.get(i).Announcements.Data.get(j);

                                // If two cached entries share a key, the item is added to both.
                                for (int k = 0; k < oldData.Data.size(); ++k) {
                                    if (crnterm.equals(oldData.Data.get(k).CrnTerm)) {
                                        //Once matched, add ca to oldData
                                        oldData.Data.get(k).Announcements.Data.add(ca);
                                    }
                                }
                            }
                        }

                        //If there is CalendarEntry data in DELTA for CourseData at pos i&crnterm
                        if (delta.LmsCourseData.Data.get(i).CalendarEntries.Data.size() > 0) {
                            //for _each_ of those elements, seek out the right place in oldData by matching crnterm
                            for (int j = 0; j < delta.LmsCourseData.Data.get(i).CalendarEntries.Data.size(); ++j) {
                                _CourseCalendarEntry cce = delta.LmsCourseData.Data.get(i).CalendarEntries.Data.get(j);

                                for (int k = 0; k < oldData.Data.size(); ++k) {
                                    if (crnterm.equals(oldData.Data.get(k).CrnTerm)) {
                                        //Once matched, add cce to oldData
                                        oldData.Data.get(k).CalendarEntries.Data.add(cce);
                                    }
                                }
                            }
                        }

                        //If there is GradebookEntry data in DELTA for CourseData at pos i&crnterm
                        if (delta.LmsCourseData.Data.get(i).GradebookEntries.Data.size() > 0) {
                            //for _each_ of those elements, seek out the right place in oldData by matching crnterm
                            for (int j = 0; j < delta.LmsCourseData.Data.get(i).GradebookEntries.Data.size(); ++j) {
                                _GradebookEntry gbe = delta.LmsCourseData.Data.get(i).GradebookEntries.Data.get(j);

                                for (int k = 0; k < oldData.Data.size(); ++k) {
                                    if (crnterm.equals(oldData.Data.get(k).CrnTerm)) {
                                        //Once matched, add gbe to oldData
                                        oldData.Data.get(k).GradebookEntries.Data.add(gbe);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The new ArrayList is replaced on the next line, so data.Data ends up as the
                    // delta's own list, or null if the delta has none; in that case the write
                    // below falls to oldData.
                    data.Data = new ArrayList<>();
                    data.Data = delta.LmsCourseData.Data;
                }
            } else {
                // With no cache, the delta's list becomes the whole stored list. If that list is
                // null, the write below falls to oldData, which is itself null here.
                data.Data = new ArrayList<>();
                data.Data = delta.LmsCourseData.Data;
            }

            Kryo kryo = new Kryo();
            kryo.register(_LmsCourseData.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.lms_course_data);

            // data.Data is assigned only in the two branches without usable cached data. After a
            // merge it keeps whatever the _LmsCourseData constructor gave it, and oldData is
            // written only when that value is null. The stream truncates the file before either
            // write.
            try (Output out = new Output(new FileOutputStream(fileName))) {
                if (data.Data != null) {
                    kryo.writeObject(out, data);
                } else {
                    //Otherwise save the merged existing data
                    kryo.writeObject(out, oldData);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeLmsCourseData", e.toString());
        }
    }
    /**
     * Replaces the meal plans cache with the update's nested plans when they are non-null, the
     * same shape deserializeMealPlans writes.
     */
    public void storeMealPlans(_MeDelta delta){
        try {
            _DragonCardMealPlans data = new _DragonCardMealPlans();

            if (delta.MealPlans.Data != null) {
                data.Data = delta.MealPlans.Data;
                data.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                kryo.register(_DragonCardMealPlans.class);
                String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.meal_plans);

                try (Output out = new Output(new FileOutputStream(fileName))) {
                    kryo.writeObject(out, data);
                }
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeMealPlans", e.toString());
        }
    }
    /**
     * Writes the object as given, with no timestamp; the path matches deserializePhotoIdentity and
     * getPhotoIdentity.
     */
    public void storePhotoIdentity(_PhotoIdentity photoIdentity) {
        try {
            Kryo kryo = new Kryo();
            kryo.register(_PhotoIdentity.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.photoIdentity);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, photoIdentity);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storePhotoIdentity", e.toString());
        }
    }
    /**
     * Shared file with no user prefix; getPlaceCategories reads it back, and no deserializer here
     * writes it.
     */
    public void storePlaceCategories(_PlaceCategories categories) {
        try {
            Kryo kryo = new Kryo();
            kryo.register(_PlaceCategories.class);
            String fileName = c.getFilesDir() + c.getResources().getString(R.string.place_categories);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, categories);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storePlaceCategories", e.toString());
        }
    }
    /**
     * Writes an already built registrations object without touching LastRefreshed, to the same
     * file deserializeRegistrations and getRegistrations use.
     */
    public void storeRegistrations(_WWRegistrations registrations) {
        try {
            Kryo kryo = new Kryo();
            kryo.register(_WWRegistrations.class);
            String fileName = c.getFilesDir() + "/" + user + "_" + c.getResources().getString(R.string.wwRegistrations);

            try (Output out = new Output(new FileOutputStream(fileName))) {
                kryo.writeObject(out, registrations);
            }
        } catch (Exception e) {
            Log.e(CLASSNAME + ".storeRegistration", e.toString());
        }
    }
}
