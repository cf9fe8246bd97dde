package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.MenuLabel;

/**
 * Extends the plain model so a managed instance can be handed out wherever a MenuCategoryItem is
 * expected; the accessor overrides redirect each field to the bound row instead of a Java field,
 * and all of them dereference proxyState, so an instance is unusable until
 * realm$injectObjectContext has run.
 */
public class MenuCategoryItemRealmProxy extends MenuCategoryItem
    implements RealmObjectProxy, MenuCategoryItemRealmProxyInterface {

    /**
     * Caches the column index of each persisted field of the MenuCategoryItem table so accessors
     * address columns by number rather than by name. Both constructors and both copy methods must
     * cover the same 24 fields; a field left out of copy would keep the Java default of 0 in any
     * copy and point every access at the id column.
     */
    static final class MenuCategoryItemColumnInfo extends ColumnInfo {
        /**
         * Column of the integer primary key; createOrUpdateUsingJsonObject, copyOrUpdate, insert
         * and insertOrUpdate all search this column to decide whether a row with the given id
         * already exists.
         */
        long idIndex;
        /**
         * This and the next three indexes name link-list columns, opened with getModelList, whose
         * entries are row indexes of MenuItemOptions, MenuItemIngredient, MenuItemCookingOption
         * and MenuLabel rows respectively.
         */
        long optionsIndex;
        long ingredientsIndex;
        long cookingOptionsIndex;
        long labelsIndex;
        /**
         * From here the columns are nullable scalars; the Boolean and Integer getters check isNull
         * before reading, while the string getters return whatever getString gives for the cell.
         */
        long nameIndex;
        long nameRuIndex;
        long nameEnIndex;
        long descriptionIndex;
        long descriptionRuIndex;
        long descriptionEnIndex;
        long extraDescriptionIndex;
        long srcIndex;
        long isAddOrderListIndex;
        long isActiveIndex;
        long orderByIndex;
        long minOrderIndex;
        long calorieIndex;
        long modifiedDateIndex;
        long okodIndex;
        long brandIndex;
        long parentMenuIndex;
        /**
         * Column of a list of integer values rather than links; it is opened with getValueList and
         * INTEGER_LIST instead of getModelList, and its elements may be null.
         */
        long tryAlsoIndex;
        long isOnlyPickupIndex;

        /**
         * Resolves every index from the live schema by property name. The 24 passed to super
         * equals the number of addColumnDetails calls, so adding a field means changing both; the
         * lookup key "MenuCategoryItem" must match getSimpleClassName and the name given to the
         * schema builder.
         */
        MenuCategoryItemColumnInfo(OsSchemaInfo schemaInfo) {
            super(24);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("MenuCategoryItem");
            this.idIndex = addColumnDetails("id", objectSchemaInfo);
            this.optionsIndex = addColumnDetails("options", objectSchemaInfo);
            this.ingredientsIndex = addColumnDetails("ingredients", objectSchemaInfo);
            this.cookingOptionsIndex = addColumnDetails("cookingOptions", objectSchemaInfo);
            this.labelsIndex = addColumnDetails("labels", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", objectSchemaInfo);
            this.nameRuIndex = addColumnDetails("nameRu", objectSchemaInfo);
            this.nameEnIndex = addColumnDetails("nameEn", objectSchemaInfo);
            this.descriptionIndex = addColumnDetails("description", objectSchemaInfo);
            this.descriptionRuIndex = addColumnDetails("descriptionRu", objectSchemaInfo);
            this.descriptionEnIndex = addColumnDetails("descriptionEn", objectSchemaInfo);
            this.extraDescriptionIndex = addColumnDetails("extraDescription", objectSchemaInfo);
            this.srcIndex = addColumnDetails("src", objectSchemaInfo);
            this.isAddOrderListIndex = addColumnDetails("isAddOrderList", objectSchemaInfo);
            this.isActiveIndex = addColumnDetails("isActive", objectSchemaInfo);
            this.orderByIndex = addColumnDetails("orderBy", objectSchemaInfo);
            this.minOrderIndex = addColumnDetails("minOrder", objectSchemaInfo);
            this.calorieIndex = addColumnDetails("calorie", objectSchemaInfo);
            this.modifiedDateIndex = addColumnDetails("modifiedDate", objectSchemaInfo);
            this.okodIndex = addColumnDetails("okod", objectSchemaInfo);
            this.brandIndex = addColumnDetails("brand", objectSchemaInfo);
            this.parentMenuIndex = addColumnDetails("parentMenu", objectSchemaInfo);
            this.tryAlsoIndex = addColumnDetails("tryAlso", objectSchemaInfo);
            this.isOnlyPickupIndex = addColumnDetails("isOnlyPickup", objectSchemaInfo);

            // parentCategories has no column of its own: it is registered as a backlink computed
            // from the items list of MenuCategory, and realmGet$parentCategories later queries it
            // by the same class and field names.
            addBacklinkDetails(schemaInfo, "parentCategories", "MenuCategory", "items");
        }

        /**
         * Used by copy(boolean) to make a second index set: the base constructor takes the mutable
         * flag, then copy(src, this) transfers every index field from the source.
         */
        MenuCategoryItemColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Each call builds a new object through the copy constructor, and the index fields are
         * primitives, so later changes to the result never reach this instance or the reverse.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new MenuCategoryItemColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to MenuCategoryItemColumnInfo, so passing column info of another
         * class fails with ClassCastException; only the index fields are transferred here, the
         * mutable flag stays as each object was built.
         */
        @Override
        protected final void copy(ColumnInfo rawSrcColumnInfo, ColumnInfo rawDstColumnInfo) {
            final MenuCategoryItemColumnInfo src = (MenuCategoryItemColumnInfo) rawSrcColumnInfo;
            final MenuCategoryItemColumnInfo dst = (MenuCategoryItemColumnInfo) rawDstColumnInfo;
            dst.idIndex = src.idIndex;
            dst.optionsIndex = src.optionsIndex;
            dst.ingredientsIndex = src.ingredientsIndex;
            dst.cookingOptionsIndex = src.cookingOptionsIndex;
            dst.labelsIndex = src.labelsIndex;
            dst.nameIndex = src.nameIndex;
            dst.nameRuIndex = src.nameRuIndex;
            dst.nameEnIndex = src.nameEnIndex;
            dst.descriptionIndex = src.descriptionIndex;
            dst.descriptionRuIndex = src.descriptionRuIndex;
            dst.descriptionEnIndex = src.descriptionEnIndex;
            dst.extraDescriptionIndex = src.extraDescriptionIndex;
            dst.srcIndex = src.srcIndex;
            dst.isAddOrderListIndex = src.isAddOrderListIndex;
            dst.isActiveIndex = src.isActiveIndex;
            dst.orderByIndex = src.orderByIndex;
            dst.minOrderIndex = src.minOrderIndex;
            dst.calorieIndex = src.calorieIndex;
            dst.modifiedDateIndex = src.modifiedDateIndex;
            dst.okodIndex = src.okodIndex;
            dst.brandIndex = src.brandIndex;
            dst.parentMenuIndex = src.parentMenuIndex;
            dst.tryAlsoIndex = src.tryAlsoIndex;
            dst.isOnlyPickupIndex = src.isOnlyPickupIndex;
        }
    }

    /**
     * Index set this proxy reads its columns through; taken from the object context in
     * realm$injectObjectContext and not reassigned anywhere else in this class.
     */
    private MenuCategoryItemColumnInfo columnInfo;
    /**
     * Holds the realm, the bound row, the construction flag, the default-value flag and the
     * excluded field names; null until realm$injectObjectContext fills it, which is why the
     * constructor can only run after that call.
     */
    private ProxyState<MenuCategoryItem> proxyState;
    /**
     * Managed wrappers for the four link lists, created on the first realmGet$ call and returned
     * on every later call; the setters do not use these fields but open a fresh OsList for the
     * same column each time.
     */
    private RealmList<MenuItemOptions> optionsRealmList;
    private RealmList<MenuItemIngredient> ingredientsRealmList;
    private RealmList<MenuItemCookingOption> cookingOptionsRealmList;
    private RealmList<MenuLabel> labelsRealmList;
    /**
     * Wrapper for the integer value list, created on first access and cached the same way as the
     * link-list wrappers.
     */
    private RealmList<Integer> tryAlsoRealmList;
    /**
     * Backlink results from MenuCategory, built once by realmGet$parentCategories and returned on
     * every later call.
     */
    private RealmResults<MenuCategory> parentCategoriesBacklinks;

    /**
     * Built once when the class loads and handed out by getExpectedObjectSchemaInfo; it describes
     * the table layout this proxy expects, including the backlink.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Property names in schema order; the order matches the addColumnDetails calls in the
     * column-info constructor and the builder calls in createExpectedObjectSchemaInfo, and
     * parentCategories is absent because it is computed rather than stored.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // Initial capacity 24 matches the number of names added below, so the list never grows
        // while being filled.
        List<String> fieldNames = new ArrayList<String>(24);
        fieldNames.add("id");
        fieldNames.add("options");
        fieldNames.add("ingredients");
        fieldNames.add("cookingOptions");
        fieldNames.add("labels");
        fieldNames.add("name");
        fieldNames.add("nameRu");
        fieldNames.add("nameEn");
        fieldNames.add("description");
        fieldNames.add("descriptionRu");
        fieldNames.add("descriptionEn");
        fieldNames.add("extraDescription");
        fieldNames.add("src");
        fieldNames.add("isAddOrderList");
        fieldNames.add("isActive");
        fieldNames.add("orderBy");
        fieldNames.add("minOrder");
        fieldNames.add("calorie");
        fieldNames.add("modifiedDate");
        fieldNames.add("okod");
        fieldNames.add("brand");
        fieldNames.add("parentMenu");
        fieldNames.add("tryAlso");
        fieldNames.add("isOnlyPickup");
        // Wrapped as unmodifiable so every caller of getFieldNames shares one list that none of
        // them can alter.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * proxyState has no initializer, so it must already be set when this body runs, which
     * realm$injectObjectContext does; marking construction finished switches every setter from the
     * construction path, which honours defaults and exclusions, to the checked write path.
     */
    MenuCategoryItemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the realm, row and column info that the caller placed in the thread's
     * object context just before constructing it, as done at the objectContext.set calls in
     * createOrUpdateUsingJsonObject and copyOrUpdate.
     */
    @Override
    public void realm$injectObjectContext() {
        // Returns at once when already bound, so a second call cannot rebind the proxy to another
        // row or replace its column info.
        if (proxyState != null) {
            return;
        }
        // The context is only read here, not cleared; the callers shown clear it in a finally
        // block once the constructor has returned, so a failed construction does not leave a stale
        // row for the next proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MenuCategoryItemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<MenuCategoryItem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // False when wrapping a row that already exists, as both objectContext.set calls below
        // pass, so values assigned by model initialisers during construction do not overwrite
        // stored data.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // Names of list fields the caller will fill itself after construction; the list setters
        // return early for these during construction so a default list is not written first.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$id() {
        // Validity is checked before each read so a realm that can no longer be used fails here
        // rather than inside the row access.
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a 64-bit integer; the cast keeps the low 32 bits, which round-trips
        // every int value this class writes to the id column.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$id(int value) {
        // During construction the row already carries the key it was created with, so a value
        // assigned by the model's own initialiser is dropped here instead of raising the exception
        // below.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary key fields are not allowed to be changed.
        proxyState.getRealm$realm().checkIfValid();
        // Once constructed, any assignment of id throws, even of the same value; the validity
        // check runs first so a closed realm is reported instead. A different key needs a new
        // object created with that id.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<MenuItemOptions> realmGet$options() {
        // The list wrapper is built on first access from the row's options link-list column and
        // cached, so repeated calls return the same RealmList instance.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (optionsRealmList != null) {
            return optionsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.optionsIndex);
            optionsRealmList = new RealmList<MenuItemOptions>(MenuItemOptions.class, osList, proxyState.getRealm$realm());
            return optionsRealmList;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$options(RealmList<MenuItemOptions> value) {
        // The construction path runs only while the proxy is being created, which is when model
        // initialisers may assign a default list to this field.
        if (proxyState.isUnderConstruction()) {
            // Defaults are refused when this proxy wraps an existing row, so the stored options
            // list is kept as it is.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Skipped when the caller has put options in the exclude list, as
            // createOrUpdateUsingJsonObject does for a JSON that contains options and will fill
            // the list itself.
            if (proxyState.getExcludeFields$realm().contains("options")) {
                return;
            }
            // An unmanaged default list is rebuilt as a new list: null and managed elements are
            // kept as they are, and each unmanaged element is copied into the realm with
            // copyToRealm so it gains a row index the loops below can read. The caller's list
            // object is left unchanged.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MenuItemOptions> original = value;
                value = new RealmList<MenuItemOptions>();
                for (MenuItemOptions item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // From here the path is shared by construction and normal writes; validity is checked once
        // before the column is opened.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.optionsIndex);
        // A null value counts as zero elements, which decides the branch below.
        int objects = (value == null) ? 0 : value.size();
        int listOsSize = osList.size();
        // Equal sizes rewrite each position in place with setRow. Example: stored [A, B, C] and
        // value [D, E, F] set positions 0, 1, 2 to D, E, F without removing anything; a null value
        // against an empty column also lands here and changes nothing.
        if (objects == listOsSize) {
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuItemOptions linkedObject = value.get(objectsIndex);
                // Each element goes through checkValidObject before being cast to RealmObjectProxy
                // and having its row index read, so by this point elements must be managed proxies
                // of this realm.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(objectsIndex, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        } else {
            // Different sizes clear the column and append in order. Example: stored [A, B, C] and
            // value [D, E] end as [D, E]; a null value leaves the column empty and returns before
            // the loop.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuItemOptions linkedObject = value.get(objectsIndex);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<MenuItemIngredient> realmGet$ingredients() {
        // Same lazy caching as options: the first call wraps the ingredients column and later
        // calls reuse the wrapper.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (ingredientsRealmList != null) {
            return ingredientsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.ingredientsIndex);
            ingredientsRealmList = new RealmList<MenuItemIngredient>(MenuItemIngredient.class, osList, proxyState.getRealm$realm());
            return ingredientsRealmList;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$ingredients(RealmList<MenuItemIngredient> value) {
        if (proxyState.isUnderConstruction()) {
            // When wrapping an existing row, a default ingredients list from the model initialiser
            // is ignored so the stored list survives construction.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Skipped when the caller has named ingredients in the exclude list and will fill the
            // list after construction.
            if (proxyState.getExcludeFields$realm().contains("ingredients")) {
                return;
            }
            // Unmanaged ingredients in a default list are copied in with copyToRealm; null and
            // already managed ones pass through unchanged into the new list, which replaces value
            // for the rest of the method.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MenuItemIngredient> original = value;
                value = new RealmList<MenuItemIngredient>();
                for (MenuItemIngredient item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.ingredientsIndex);
        int objects = (value == null) ? 0 : value.size();
        int listOsSize = osList.size();
        // With 2 stored and 2 given, both positions are overwritten in place; with 2 stored and 3
        // given, the else branch empties the column and appends all 3 rows in order.
        if (objects == listOsSize) {
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuItemIngredient linkedObject = value.get(objectsIndex);
                // checkValidObject vets each ingredient before the cast and the row-index read
                // that follow.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(objectsIndex, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        } else {
            // Clearing first means the column ends with exactly the elements of value, in value's
            // order.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuItemIngredient linkedObject = value.get(objectsIndex);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<MenuItemCookingOption> realmGet$cookingOptions() {
        // First call wraps the cookingOptions link-list column; later calls return the cached
        // wrapper.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (cookingOptionsRealmList != null) {
            return cookingOptionsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.cookingOptionsIndex);
            cookingOptionsRealmList = new RealmList<MenuItemCookingOption>(MenuItemCookingOption.class, osList, proxyState.getRealm$realm());
            return cookingOptionsRealmList;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$cookingOptions(RealmList<MenuItemCookingOption> value) {
        if (proxyState.isUnderConstruction()) {
            // Refuses defaults when the proxy wraps an existing row, keeping the stored cooking
            // options.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Excluded when the caller will fill cookingOptions itself after construction, such as
            // from JSON.
            if (proxyState.getExcludeFields$realm().contains("cookingOptions")) {
                return;
            }
            // Unmanaged cooking options in a default list are copied into the realm first so every
            // element has a row index; nulls and managed elements are carried over as they are.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MenuItemCookingOption> original = value;
                value = new RealmList<MenuItemCookingOption>();
                for (MenuItemCookingOption item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.cookingOptionsIndex);
        int objects = (value == null) ? 0 : value.size();
        int listOsSize = osList.size();
        // Same length: each position is pointed at the new element's row. Example: 1 stored and 1
        // given replaces the single link.
        if (objects == listOsSize) {
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuItemCookingOption linkedObject = value.get(objectsIndex);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(objectsIndex, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        } else {
            // Different length, including a null value against a non-empty column: the column is
            // emptied, and for null the method stops there.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuItemCookingOption linkedObject = value.get(objectsIndex);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<MenuLabel> realmGet$labels() {
        // First call wraps the labels link-list column; later calls return the cached wrapper.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (labelsRealmList != null) {
            return labelsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.labelsIndex);
            labelsRealmList = new RealmList<MenuLabel>(MenuLabel.class, osList, proxyState.getRealm$realm());
            return labelsRealmList;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$labels(RealmList<MenuLabel> value) {
        if (proxyState.isUnderConstruction()) {
            // Refuses defaults when the proxy wraps an existing row, keeping the stored labels.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Excluded when the caller will fill labels itself after construction, such as from
            // JSON.
            if (proxyState.getExcludeFields$realm().contains("labels")) {
                return;
            }
            // Unmanaged labels in a default list are copied into the realm first; nulls and
            // managed labels are kept, so the loops below can read a row index from each.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MenuLabel> original = value;
                value = new RealmList<MenuLabel>();
                for (MenuLabel item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.labelsIndex);
        int objects = (value == null) ? 0 : value.size();
        int listOsSize = osList.size();
        // Same length: labels are replaced position by position. Example: stored [L1, L2] and
        // value [L3, L4] become [L3, L4] through two setRow calls.
        if (objects == listOsSize) {
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuLabel linkedObject = value.get(objectsIndex);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(objectsIndex, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        } else {
            // Different length: all links are removed and the new labels appended; a null value
            // ends with an empty column.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objectsIndex = 0;
            while (objectsIndex < objects) {
                MenuLabel linkedObject = value.get(objectsIndex);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
                objectsIndex++;
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is nullable, so this can return null for a row whose name was never set or
        // was cleared.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$name(java.lang.String value) {
        // While under construction the value is written directly through the table, with the
        // trailing true marking it as a default value, and the method returns without the validity
        // check of the normal path.
        if (proxyState.isUnderConstruction()) {
            // A proxy wrapping an existing row ignores model defaults, so a stored name is not
            // replaced by an initialiser value.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // name is nullable in the schema, so null is stored as a null cell rather than
            // rejected.
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Normal writes go through the row after the validity check; null clears the cell and
        // returns before setString is reached.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$nameRu() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameRuIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$nameRu(java.lang.String value) {
        // Same default handling as name: ignored when wrapping an existing row, otherwise written
        // through the table with the default flag set.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameRuIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameRuIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // A null nameRu clears the cell; any other string, including an empty one, is stored as
        // given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameRuIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameRuIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$nameEn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameEnIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$nameEn(java.lang.String value) {
        // Construction path for nameEn: defaults are refused for existing rows and written with
        // the default flag for new rows.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameEnIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameEnIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // A null nameEn clears the cell instead of storing a string.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameEnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameEnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$description() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$description(java.lang.String value) {
        // Construction path for description: defaults are refused for existing rows and written
        // with the default flag for new rows.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.descriptionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears the description cell; the return skips setString.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.descriptionIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$descriptionRu() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionRuIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$descriptionRu(java.lang.String value) {
        // Construction path for descriptionRu, following the same default rules as the other
        // strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionRuIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.descriptionRuIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears descriptionRu; otherwise the string is stored as given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionRuIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.descriptionRuIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$descriptionEn() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descriptionEnIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$descriptionEn(java.lang.String value) {
        // Construction path for descriptionEn, following the same default rules as the other
        // strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionEnIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.descriptionEnIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears descriptionEn; otherwise the string is stored as given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionEnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.descriptionEnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$extraDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.extraDescriptionIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$extraDescription(java.lang.String value) {
        // Construction path for extraDescription, following the same default rules as the other
        // strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.extraDescriptionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.extraDescriptionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears extraDescription; otherwise the string is stored as given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.extraDescriptionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.extraDescriptionIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$src() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.srcIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$src(java.lang.String value) {
        // Construction path for src, following the same default rules as the other strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.srcIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.srcIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears src; the value is stored as an opaque string with no checks on its form.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.srcIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.srcIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Boolean realmGet$isAddOrderList() {
        proxyState.getRealm$realm().checkIfValid();
        // A null cell is returned as null and only a non-null cell is read with getBoolean, so the
        // Boolean carries three states: true, false and unset.
        if(proxyState.getRow$realm().isNull(columnInfo.isAddOrderListIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.getRow$realm().getBoolean(columnInfo.isAddOrderListIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$isAddOrderList(java.lang.Boolean value) {
        // During construction a default for isAddOrderList is written only for a new row, through
        // the table with the default flag; null writes a null cell rather than false.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.isAddOrderListIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(columnInfo.isAddOrderListIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears the cell, which realmGet$isAddOrderList then reports as null, not false.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.isAddOrderListIndex);
            return;
        }
        proxyState.getRow$realm().setBoolean(columnInfo.isAddOrderListIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Boolean realmGet$isActive() {
        proxyState.getRealm$realm().checkIfValid();
        // Null check first, so an unset isActive reads as null rather than as a primitive false.
        if(proxyState.getRow$realm().isNull(columnInfo.isActiveIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.getRow$realm().getBoolean(columnInfo.isActiveIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$isActive(java.lang.Boolean value) {
        // Construction path for isActive: defaults are skipped for existing rows and written with
        // the default flag for new rows.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.isActiveIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(columnInfo.isActiveIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null stores a null cell; Boolean.TRUE and Boolean.FALSE are unboxed into setBoolean.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.isActiveIndex);
            return;
        }
        proxyState.getRow$realm().setBoolean(columnInfo.isActiveIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Integer realmGet$orderBy() {
        proxyState.getRealm$realm().checkIfValid();
        // Null check first, so an unset orderBy reads as null and is never confused with 0.
        if(proxyState.getRow$realm().isNull(columnInfo.orderByIndex)) {
            return null;
        }
        // The column holds a long; the cast keeps the low 32 bits, which round-trips the int
        // values the setter writes.
        return (int) proxyState.getRow$realm().getLong(columnInfo.orderByIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$orderBy(java.lang.Integer value) {
        // Construction path for orderBy: a non-null Integer is unboxed with intValue and written
        // as a long with the default flag, e.g. 7 is stored as 7L.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.orderByIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.orderByIndex, row.getIndex(), value.intValue(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears the cell; otherwise the int is widened to long by setLong.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.orderByIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.orderByIndex, value.intValue());
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Integer realmGet$minOrder() {
        proxyState.getRealm$realm().checkIfValid();
        // Null check first, so an unset minOrder reads as null rather than 0.
        if(proxyState.getRow$realm().isNull(columnInfo.minOrderIndex)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.minOrderIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$minOrder(java.lang.Integer value) {
        // Construction path for minOrder, unboxed with intValue and written with the default flag
        // for new rows only.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.minOrderIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.minOrderIndex, row.getIndex(), value.intValue(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears minOrder; a value such as 2 is stored as the long 2.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.minOrderIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.minOrderIndex, value.intValue());
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$calorie() {
        proxyState.getRealm$realm().checkIfValid();
        // calorie is stored as a nullable string, so no numeric conversion happens on read or
        // write.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.calorieIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$calorie(java.lang.String value) {
        // Construction path for calorie, following the same default rules as the other strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.calorieIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.calorieIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears calorie; otherwise the string is stored exactly as given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.calorieIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.calorieIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$modifiedDate() {
        // modifiedDate is held as a nullable string column, not a date type, so it is returned
        // unparsed.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.modifiedDateIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$modifiedDate(java.lang.String value) {
        // Construction path for modifiedDate, following the same default rules as the other
        // strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.modifiedDateIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.modifiedDateIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears modifiedDate; no format check is applied to other values.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.modifiedDateIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.modifiedDateIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$okod() {
        // Plain nullable string column read through the current row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.okodIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$okod(java.lang.String value) {
        // Construction path for okod, following the same default rules as the other strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.okodIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.okodIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears okod; otherwise the string is stored as given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.okodIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.okodIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.String realmGet$brand() {
        // Plain nullable string column read through the current row.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.brandIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$brand(java.lang.String value) {
        // Construction path for brand, following the same default rules as the other strings.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.brandIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.brandIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears brand; otherwise the string is stored as given.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.brandIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.brandIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Integer realmGet$parentMenu() {
        proxyState.getRealm$realm().checkIfValid();
        // Null check first, so an unset parentMenu reads as null; the stored number is an integer
        // column here, not a link to another object.
        if(proxyState.getRow$realm().isNull(columnInfo.parentMenuIndex)) {
            return null;
        }
        // The long is cast to int, which round-trips the int values the setter writes.
        return (int) proxyState.getRow$realm().getLong(columnInfo.parentMenuIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$parentMenu(java.lang.Integer value) {
        // Construction path for parentMenu, unboxed with intValue and written with the default
        // flag for new rows only.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.parentMenuIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.parentMenuIndex, row.getIndex(), value.intValue(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears parentMenu; otherwise the int is widened to long by setLong.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.parentMenuIndex);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.parentMenuIndex, value.intValue());
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<Integer> realmGet$tryAlso() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (tryAlsoRealmList != null) {
            return tryAlsoRealmList;
        } else {
            // tryAlso is a value list, so it is opened with getValueList and the INTEGER_LIST type
            // instead of as links; the wrapper is cached after the first call.
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.tryAlsoIndex, RealmFieldType.INTEGER_LIST);
            tryAlsoRealmList = new RealmList<Integer>(Integer.class, osList, proxyState.getRealm$realm());
            return tryAlsoRealmList;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$tryAlso(RealmList<Integer> value) {
        // The construction checks match the link lists, but no element copying is needed because
        // the elements are plain integers.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Excluded when the caller, such as createOrUpdateUsingJsonObject, will fill tryAlso
            // itself.
            if (proxyState.getExcludeFields$realm().contains("tryAlso")) {
                return;
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.tryAlsoIndex, RealmFieldType.INTEGER_LIST);
        // Unlike the link-list setters there is no in-place branch: the column is always emptied
        // and refilled, so value [4, 9] on a stored [1, 2, 3] ends as [4, 9].
        osList.removeAll();
        // A null value leaves the list empty rather than storing a null list.
        if (value == null) {
            return;
        }
        for (Integer item : value) {
            // Null elements are kept as null entries, which the schema allows for this list; other
            // elements are widened from Integer to long.
            if (item == null) {
                osList.addNull();
            }  else {
                osList.addLong(((Integer) item).longValue());
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Boolean realmGet$isOnlyPickup() {
        proxyState.getRealm$realm().checkIfValid();
        if(proxyState.getRow$realm().isNull(columnInfo.isOnlyPickupIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.getRow$realm().getBoolean(columnInfo.isOnlyPickupIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void realmSet$isOnlyPickup(java.lang.Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.isOnlyPickupIndex, row.getIndex(), true);
            } else {
                row.getTable().setBoolean(columnInfo.isOnlyPickupIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.isOnlyPickupIndex);
            return;
        }
        proxyState.getRow$realm().setBoolean(columnInfo.isOnlyPickupIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public RealmResults<MenuCategory> realmGet$parentCategories() {
        final BaseRealm realm = proxyState.getRealm$realm();
        realm.checkIfValid();
        // Unlike the other getters, the row must also still be attached, since backlink results
        // are built from the row itself.
        proxyState.getRow$realm().checkIfAttached();
        // Backlinks are computed by a query over MenuCategory rows whose items list contains this
        // row, and the results are cached on first call.
        if (parentCategoriesBacklinks == null) {
            parentCategoriesBacklinks = RealmResults.createBacklinkResults(realm, proxyState.getRow$realm(), MenuCategory.class, "items");
        }
        return parentCategoriesBacklinks;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // 24 persisted properties and 1 computed property, matching the 24 column indexes and the
        // single backlink registered in the column-info constructor.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MenuCategoryItem", 24, 1);
        // The three true flags make id the primary key, indexed and required, so it can never be
        // null in the table; every other scalar below passes false for all three and is nullable.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        // Each link list names its target class, which the row indexes stored in the list refer
        // to.
        builder.addPersistedLinkProperty("options", RealmFieldType.LIST, "MenuItemOptions");
        builder.addPersistedLinkProperty("ingredients", RealmFieldType.LIST, "MenuItemIngredient");
        builder.addPersistedLinkProperty("cookingOptions", RealmFieldType.LIST, "MenuItemCookingOption");
        builder.addPersistedLinkProperty("labels", RealmFieldType.LIST, "MenuLabel");
        builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("nameRu", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("nameEn", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("description", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("descriptionRu", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("descriptionEn", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("extraDescription", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("src", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("isAddOrderList", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("isActive", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("orderBy", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("minOrder", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("calorie", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("modifiedDate", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("okod", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("brand", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("parentMenu", RealmFieldType.INTEGER, false, false, false);
        // false means the list elements are not required, so tryAlso may contain null entries,
        // matching the addNull calls in the setters and insert paths.
        builder.addPersistedValueListProperty("tryAlso", RealmFieldType.INTEGER_LIST, false);
        builder.addPersistedProperty("isOnlyPickup", RealmFieldType.BOOLEAN, false, false, false);
        // Computed, not stored: parentCategories is derived from MenuCategory.items and has no
        // column index of its own.
        builder.addComputedLinkProperty("parentCategories", "MenuCategory", "items");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Returns the instance built at class load, so every caller sees the same description.
        return expectedObjectSchemaInfo;
    }

    public static MenuCategoryItemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Creates a new index set for the given schema each time; the proxy itself gets its index
        // set from the object context, not from here.
        return new MenuCategoryItemColumnInfo(schemaInfo);
    }

    public static java.lang.String getSimpleClassName() {
        // Must equal the name used for the schema lookup and the builder, since both identify the
        // table by this string.
        return "MenuCategoryItem";
    }

    public static List<java.lang.String> getFieldNames() {
        // The shared unmodifiable list from the static block, in schema order.
        return FIELD_NAMES;
    }

    /**
     * Finds or creates the managed object for a JSON object and then writes every field the JSON
     * contains; fields absent from the JSON are left untouched, while an explicit JSON null clears
     * the field. Nested list elements are themselves created or updated through their own proxies
     * with the same update flag.
     */
    @SuppressWarnings("cast")
    public static MenuCategoryItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Collects the list fields the JSON will set, so object creation skips their model
        // defaults; capacity 5 matches the four link lists plus tryAlso.
        final List<String> excludeFields = new ArrayList<String>(5);
        MenuCategoryItem obj = null;
        // With update set, an existing row with the JSON's id is reused instead of creating a new
        // one.
        if (update) {
            Table table = realm.getTable(MenuCategoryItem.class);
            MenuCategoryItemColumnInfo columnInfo = (MenuCategoryItemColumnInfo) realm.getSchema().getColumnInfo(MenuCategoryItem.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // org.json isNull is also true for a missing key, so a JSON without id never reaches
            // the lookup and goes on to the creation path, where it is rejected.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            // A match binds a new proxy to that row; passing false for default values keeps model
            // initialisers from overwriting the stored fields during construction.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(MenuCategoryItem.class), false, Collections.<String> emptyList());
                    obj = new io.realm.MenuCategoryItemRealmProxy();
                } finally {
                    // The context is cleared even if construction throws, so no later proxy on
                    // this thread picks up this row.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched; only then are list fields excluded,
        // because the update path refuses defaults anyway.
        if (obj == null) {
            if (json.has("options")) {
                excludeFields.add("options");
            }
            if (json.has("ingredients")) {
                excludeFields.add("ingredients");
            }
            if (json.has("cookingOptions")) {
                excludeFields.add("cookingOptions");
            }
            if (json.has("labels")) {
                excludeFields.add("labels");
            }
            if (json.has("tryAlso")) {
                excludeFields.add("tryAlso");
            }
            // A JSON with no id key always ends in the exception below; an explicit null id is
            // passed on to createObjectInternal as a null key.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.MenuCategoryItemRealmProxy) realm.createObjectInternal(MenuCategoryItem.class, null, true, excludeFields);
                } else {
                    // getInt reads the key as an int, the same width the id getter returns.
                    obj = (io.realm.MenuCategoryItemRealmProxy) realm.createObjectInternal(MenuCategoryItem.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        // From here the same writes apply to a freshly created and a reused object.
        final MenuCategoryItemRealmProxyInterface objProxy = (MenuCategoryItemRealmProxyInterface) obj;
        if (json.has("options")) {
            // A JSON null for a link list goes through the setter, which empties the list.
            if (json.isNull("options")) {
                objProxy.realmSet$options(null);
            } else {
                // The list is cleared and rebuilt from the array, so after the call it holds
                // exactly the array's elements in array order; the getter is called again for each
                // add but returns the cached wrapper.
                objProxy.realmGet$options().clear();
                JSONArray array = json.getJSONArray("options");
                for (int i = 0; i < array.length(); i++) {
                    // Each array element becomes a managed MenuItemOptions through its own proxy,
                    // created or updated by its key according to the same update flag.
                    MenuItemOptions item = MenuItemOptionsRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$options().add(item);
                }
            }
        }
        if (json.has("ingredients")) {
            if (json.isNull("ingredients")) {
                // A JSON null empties the ingredients list through the setter.
                objProxy.realmSet$ingredients(null);
            } else {
                // Cleared and rebuilt from the array; each element is created or updated through
                // MenuItemIngredientRealmProxy.
                objProxy.realmGet$ingredients().clear();
                JSONArray array = json.getJSONArray("ingredients");
                for (int i = 0; i < array.length(); i++) {
                    MenuItemIngredient item = MenuItemIngredientRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$ingredients().add(item);
                }
            }
        }
        if (json.has("cookingOptions")) {
            if (json.isNull("cookingOptions")) {
                // A JSON null empties the cookingOptions list through the setter.
                objProxy.realmSet$cookingOptions(null);
            } else {
                // Cleared and rebuilt from the array; each element is created or updated through
                // MenuItemCookingOptionRealmProxy.
                objProxy.realmGet$cookingOptions().clear();
                JSONArray array = json.getJSONArray("cookingOptions");
                for (int i = 0; i < array.length(); i++) {
                    MenuItemCookingOption item = MenuItemCookingOptionRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$cookingOptions().add(item);
                }
            }
        }
        if (json.has("labels")) {
            if (json.isNull("labels")) {
                // A JSON null empties the labels list through the setter.
                objProxy.realmSet$labels(null);
            } else {
                // Cleared and rebuilt from the array; each element is created or updated through
                // MenuLabelRealmProxy.
                objProxy.realmGet$labels().clear();
                JSONArray array = json.getJSONArray("labels");
                for (int i = 0; i < array.length(); i++) {
                    MenuLabel item = MenuLabelRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$labels().add(item);
                }
            }
        }
        // Scalar fields follow one pattern: absent keys are skipped, a JSON null writes null,
        // anything else is read with the matching org.json getter and stored.
        if (json.has("name")) {
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                // getString coerces non-string JSON values to text, so a number given for name is
                // stored as its string form.
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("nameRu")) {
            if (json.isNull("nameRu")) {
                objProxy.realmSet$nameRu(null);
            } else {
                objProxy.realmSet$nameRu((String) json.getString("nameRu"));
            }
        }
        if (json.has("nameEn")) {
            if (json.isNull("nameEn")) {
                objProxy.realmSet$nameEn(null);
            } else {
                objProxy.realmSet$nameEn((String) json.getString("nameEn"));
            }
        }
        if (json.has("description")) {
            if (json.isNull("description")) {
                objProxy.realmSet$description(null);
            } else {
                objProxy.realmSet$description((String) json.getString("description"));
            }
        }
        if (json.has("descriptionRu")) {
            if (json.isNull("descriptionRu")) {
                objProxy.realmSet$descriptionRu(null);
            } else {
                objProxy.realmSet$descriptionRu((String) json.getString("descriptionRu"));
            }
        }
        if (json.has("descriptionEn")) {
            if (json.isNull("descriptionEn")) {
                objProxy.realmSet$descriptionEn(null);
            } else {
                objProxy.realmSet$descriptionEn((String) json.getString("descriptionEn"));
            }
        }
        if (json.has("extraDescription")) {
            if (json.isNull("extraDescription")) {
                objProxy.realmSet$extraDescription(null);
            } else {
                objProxy.realmSet$extraDescription((String) json.getString("extraDescription"));
            }
        }
        if (json.has("src")) {
            if (json.isNull("src")) {
                objProxy.realmSet$src(null);
            } else {
                objProxy.realmSet$src((String) json.getString("src"));
            }
        }
        if (json.has("isAddOrderList")) {
            if (json.isNull("isAddOrderList")) {
                objProxy.realmSet$isAddOrderList(null);
            } else {
                // getBoolean accepts a JSON boolean or the strings "true" and "false"; other
                // values make it throw JSONException, which propagates to the caller.
                objProxy.realmSet$isAddOrderList((boolean) json.getBoolean("isAddOrderList"));
            }
        }
        if (json.has("isActive")) {
            if (json.isNull("isActive")) {
                objProxy.realmSet$isActive(null);
            } else {
                objProxy.realmSet$isActive((boolean) json.getBoolean("isActive"));
            }
        }
        if (json.has("orderBy")) {
            if (json.isNull("orderBy")) {
                objProxy.realmSet$orderBy(null);
            } else {
                // getInt converts numeric JSON values to int, so a value such as 3 is stored as 3
                // in the orderBy column.
                objProxy.realmSet$orderBy((int) json.getInt("orderBy"));
            }
        }
        if (json.has("minOrder")) {
            if (json.isNull("minOrder")) {
                objProxy.realmSet$minOrder(null);
            } else {
                objProxy.realmSet$minOrder((int) json.getInt("minOrder"));
            }
        }
        if (json.has("calorie")) {
            if (json.isNull("calorie")) {
                objProxy.realmSet$calorie(null);
            } else {
                objProxy.realmSet$calorie((String) json.getString("calorie"));
            }
        }
        if (json.has("modifiedDate")) {
            if (json.isNull("modifiedDate")) {
                objProxy.realmSet$modifiedDate(null);
            } else {
                objProxy.realmSet$modifiedDate((String) json.getString("modifiedDate"));
            }
        }
        if (json.has("okod")) {
            if (json.isNull("okod")) {
                objProxy.realmSet$okod(null);
            } else {
                objProxy.realmSet$okod((String) json.getString("okod"));
            }
        }
        if (json.has("brand")) {
            if (json.isNull("brand")) {
                objProxy.realmSet$brand(null);
            } else {
                objProxy.realmSet$brand((String) json.getString("brand"));
            }
        }
        if (json.has("parentMenu")) {
            if (json.isNull("parentMenu")) {
                objProxy.realmSet$parentMenu(null);
            } else {
                // parentMenu is stored as an integer column read with getInt; it does not create
                // or link any object.
                objProxy.realmSet$parentMenu((int) json.getInt("parentMenu"));
            }
        }
        // tryAlso is handled by ProxyUtils.setRealmListWithJsonObject with the key name, instead
        // of the has/isNull pattern used for the other fields.
        ProxyUtils.setRealmListWithJsonObject(objProxy.realmGet$tryAlso(), json, "tryAlso");
        if (json.has("isOnlyPickup")) {
            if (json.isNull("isOnlyPickup")) {
                objProxy.realmSet$isOnlyPickup(null);
            } else {
                objProxy.realmSet$isOnlyPickup((boolean) json.getBoolean("isOnlyPickup"));
            }
        }
        // Returns the same object that was reused or created above, now carrying the JSON's
        // values.
        return obj;
    }

    /**
     * Reads one JSON object from a stream into an unmanaged MenuCategoryItem, then copies it into
     * the realm in a single copyToRealm call at the end. Unknown keys are skipped, and the object
     * must carry a non-null id; nested list elements are read through the matching proxies' own
     * stream readers.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static MenuCategoryItem createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Set once id has been read, because the key check can only run after the whole object has
        // been consumed.
        boolean jsonHasPrimaryKey = false;
        // A plain model instance, not a proxy, so the setters below are the model's own and store
        // values in Java fields until the final copy.
        final MenuCategoryItem obj = new MenuCategoryItem();
        final MenuCategoryItemRealmProxyInterface objProxy = (MenuCategoryItemRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A null id is skipped first so the reader stays consistent, then rejected, since
                // id is required.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                } else {
                    objProxy.realmSet$id((int) reader.nextInt());
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("options")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$options(null);
                } else {
                    // An empty list is installed first and then filled through the getter, one
                    // element per array entry until the array ends.
                    objProxy.realmSet$options(new RealmList<MenuItemOptions>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each element is read from the same reader through its own proxy, which
                        // consumes exactly one nested JSON object per call.
                        MenuItemOptions item = MenuItemOptionsRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$options().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("ingredients")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$ingredients(null);
                } else {
                    objProxy.realmSet$ingredients(new RealmList<MenuItemIngredient>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MenuItemIngredient item = MenuItemIngredientRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$ingredients().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("cookingOptions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$cookingOptions(null);
                } else {
                    objProxy.realmSet$cookingOptions(new RealmList<MenuItemCookingOption>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MenuItemCookingOption item = MenuItemCookingOptionRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$cookingOptions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("labels")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$labels(null);
                } else {
                    objProxy.realmSet$labels(new RealmList<MenuLabel>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MenuLabel item = MenuLabelRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$labels().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("name")) {
                // String fields follow one pattern: a JSON null is skipped and stored as null,
                // anything else is read with nextString.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$name((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                }
            } else if (name.equals("nameRu")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$nameRu((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$nameRu(null);
                }
            } else if (name.equals("nameEn")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$nameEn((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$nameEn(null);
                }
            } else if (name.equals("description")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$description((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$description(null);
                }
            } else if (name.equals("descriptionRu")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$descriptionRu((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$descriptionRu(null);
                }
            } else if (name.equals("descriptionEn")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$descriptionEn((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$descriptionEn(null);
                }
            } else if (name.equals("extraDescription")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$extraDescription((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$extraDescription(null);
                }
            } else if (name.equals("src")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$src((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$src(null);
                }
            } else if (name.equals("isAddOrderList")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextBoolean requires a JSON boolean token at this point; a null is handled
                    // by the else branch.
                    objProxy.realmSet$isAddOrderList((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$isAddOrderList(null);
                }
            } else if (name.equals("isActive")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isActive((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$isActive(null);
                }
            } else if (name.equals("orderBy")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt reads the numeric token as an int for orderBy.
                    objProxy.realmSet$orderBy((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$orderBy(null);
                }
            } else if (name.equals("minOrder")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$minOrder((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$minOrder(null);
                }
            } else if (name.equals("calorie")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$calorie((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$calorie(null);
                }
            } else if (name.equals("modifiedDate")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$modifiedDate((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$modifiedDate(null);
                }
            } else if (name.equals("okod")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$okod((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$okod(null);
                }
            } else if (name.equals("brand")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$brand((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$brand(null);
                }
            } else if (name.equals("parentMenu")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$parentMenu((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$parentMenu(null);
                }
            } else if (name.equals("tryAlso")) {
                // The value list is read by ProxyUtils.createRealmListWithJsonStream and installed
                // in one call.
                objProxy.realmSet$tryAlso(ProxyUtils.<Integer>createRealmListWithJsonStream(Integer.class, reader));
            } else if (name.equals("isOnlyPickup")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isOnlyPickup((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$isOnlyPickup(null);
                }
            } else {
                // Unrecognised keys, including parentCategories, are skipped with their whole
                // value so reading can continue.
                reader.skipValue();
            }
        }
        reader.endObject();
        // A stream object without an id key fails here, after the reader has reached the end of
        // the object.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // Only now does anything touch the realm: the unmanaged object and its lists are copied in
        // by copyToRealm.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns the managed counterpart of an object: the object itself if it already belongs to
     * this realm, the cached result if it was already handled in this call, an updated existing
     * row when update is set and the id matches, and otherwise a new copy.
     */
    public static MenuCategoryItem copyOrUpdate(Realm realm, MenuCategoryItem object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy)object;
            // Only managed proxies carry a realm; an unmanaged model or proxy without a realm
            // falls through to the copy logic.
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Managed objects from a realm instance on another thread are rejected outright.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same file path means the object already lives in this realm, so it is returned
                // unchanged; a managed object from another file on this thread is copied like an
                // unmanaged one.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed results for the whole call, so an object
        // reached twice, or through a cycle, yields the same managed object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MenuCategoryItem) cachedRealmObject;
        }
        MenuCategoryItem realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(MenuCategoryItem.class);
            MenuCategoryItemColumnInfo columnInfo = (MenuCategoryItemColumnInfo) realm.getSchema().getColumnInfo(MenuCategoryItem.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // The boxed id is used to search the primary-key column for an existing row.
            Object primaryKeyValue = ((MenuCategoryItemRealmProxyInterface) object).realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = table.findFirstLong(pkColumnIndex, ((MenuCategoryItemRealmProxyInterface) object).realmGet$id());
            }
            // No row with this id: updating is impossible, so the code falls back to copy, which
            // creates the row.
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The existing row is wrapped with default values refused and no exclusions,
                    // so the proxy's construction leaves the stored fields untouched.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.MenuCategoryItemRealmProxy();
                    // The proxy is cached before update runs, so nested objects that link back to
                    // this object resolve to it instead of recursing.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Both branches return a managed object; update overwrites the found row, copy creates a
        // new one.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Creates a new row keyed by the source's id and copies every field into it; link-list
     * elements go through their own copyOrUpdate with the same update flag and the shared cache.
     */
    public static MenuCategoryItem copy(Realm realm, MenuCategoryItem newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (MenuCategoryItem) cachedRealmObject;
        }
        // The row is created with the source id, with default values refused and no exclusions, so
        // only the values copied below reach the row.
        MenuCategoryItem realmObject = realm.createObjectInternal(MenuCategoryItem.class, ((MenuCategoryItemRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
        // Cached immediately, before any list is walked, so a nested element that refers back to
        // this object gets this copy instead of a second one.
        cache.put(newObject, (RealmObjectProxy) realmObject);

        MenuCategoryItemRealmProxyInterface realmObjectSource = (MenuCategoryItemRealmProxyInterface) newObject;
        MenuCategoryItemRealmProxyInterface realmObjectCopy = (MenuCategoryItemRealmProxyInterface) realmObject;

        // A null source list is skipped, leaving the new row's list empty.
        RealmList<MenuItemOptions> optionsList = realmObjectSource.realmGet$options();
        if (optionsList != null) {
            RealmList<MenuItemOptions> optionsRealmList = realmObjectCopy.realmGet$options();
            // Clearing before adding means the copy holds exactly the source elements in source
            // order.
            optionsRealmList.clear();
            for (int i = 0; i < optionsList.size(); i++) {
                MenuItemOptions optionsItem = optionsList.get(i);
                // Elements already handled in this call are reused from the cache; the rest are
                // copied or updated through MenuItemOptionsRealmProxy.
                MenuItemOptions cachecoptions = (MenuItemOptions) cache.get(optionsItem);
                if (cachecoptions != null) {
                    optionsRealmList.add(cachecoptions);
                } else {
                    optionsRealmList.add(MenuItemOptionsRealmProxy.copyOrUpdate(realm, optionsItem, update, cache));
                }
            }
        }

        RealmList<MenuItemIngredient> ingredientsList = realmObjectSource.realmGet$ingredients();
        if (ingredientsList != null) {
            RealmList<MenuItemIngredient> ingredientsRealmList = realmObjectCopy.realmGet$ingredients();
            // Cleared and refilled with cached or copied ingredients in source order.
            ingredientsRealmList.clear();
            for (int i = 0; i < ingredientsList.size(); i++) {
                MenuItemIngredient ingredientsItem = ingredientsList.get(i);
                MenuItemIngredient cacheingredients = (MenuItemIngredient) cache.get(ingredientsItem);
                if (cacheingredients != null) {
                    ingredientsRealmList.add(cacheingredients);
                } else {
                    ingredientsRealmList.add(MenuItemIngredientRealmProxy.copyOrUpdate(realm, ingredientsItem, update, cache));
                }
            }
        }

        RealmList<MenuItemCookingOption> cookingOptionsList = realmObjectSource.realmGet$cookingOptions();
        if (cookingOptionsList != null) {
            RealmList<MenuItemCookingOption> cookingOptionsRealmList = realmObjectCopy.realmGet$cookingOptions();
            // Cleared and refilled with cached or copied cooking options in source order.
            cookingOptionsRealmList.clear();
            for (int i = 0; i < cookingOptionsList.size(); i++) {
                MenuItemCookingOption cookingOptionsItem = cookingOptionsList.get(i);
                MenuItemCookingOption cachecookingOptions = (MenuItemCookingOption) cache.get(cookingOptionsItem);
                if (cachecookingOptions != null) {
                    cookingOptionsRealmList.add(cachecookingOptions);
                } else {
                    cookingOptionsRealmList.add(MenuItemCookingOptionRealmProxy.copyOrUpdate(realm, cookingOptionsItem, update, cache));
                }
            }
        }

        RealmList<MenuLabel> labelsList = realmObjectSource.realmGet$labels();
        if (labelsList != null) {
            RealmList<MenuLabel> labelsRealmList = realmObjectCopy.realmGet$labels();
            // Cleared and refilled with cached or copied labels in source order.
            labelsRealmList.clear();
            for (int i = 0; i < labelsList.size(); i++) {
                MenuLabel labelsItem = labelsList.get(i);
                MenuLabel cachelabels = (MenuLabel) cache.get(labelsItem);
                if (cachelabels != null) {
                    labelsRealmList.add(cachelabels);
                } else {
                    labelsRealmList.add(MenuLabelRealmProxy.copyOrUpdate(realm, labelsItem, update, cache));
                }
            }
        }

        // Scalars are copied through the setters, whose normal path runs because construction has
        // finished, so null values become null cells.
        realmObjectCopy.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectCopy.realmSet$nameRu(realmObjectSource.realmGet$nameRu());
        realmObjectCopy.realmSet$nameEn(realmObjectSource.realmGet$nameEn());
        realmObjectCopy.realmSet$description(realmObjectSource.realmGet$description());
        realmObjectCopy.realmSet$descriptionRu(realmObjectSource.realmGet$descriptionRu());
        realmObjectCopy.realmSet$descriptionEn(realmObjectSource.realmGet$descriptionEn());
        realmObjectCopy.realmSet$extraDescription(realmObjectSource.realmGet$extraDescription());
        realmObjectCopy.realmSet$src(realmObjectSource.realmGet$src());
        realmObjectCopy.realmSet$isAddOrderList(realmObjectSource.realmGet$isAddOrderList());
        realmObjectCopy.realmSet$isActive(realmObjectSource.realmGet$isActive());
        realmObjectCopy.realmSet$orderBy(realmObjectSource.realmGet$orderBy());
        realmObjectCopy.realmSet$minOrder(realmObjectSource.realmGet$minOrder());
        realmObjectCopy.realmSet$calorie(realmObjectSource.realmGet$calorie());
        realmObjectCopy.realmSet$modifiedDate(realmObjectSource.realmGet$modifiedDate());
        realmObjectCopy.realmSet$okod(realmObjectSource.realmGet$okod());
        realmObjectCopy.realmSet$brand(realmObjectSource.realmGet$brand());
        realmObjectCopy.realmSet$parentMenu(realmObjectSource.realmGet$parentMenu());
        // The setter empties the new row's tryAlso list and appends each source integer, keeping
        // null entries.
        realmObjectCopy.realmSet$tryAlso(realmObjectSource.realmGet$tryAlso());
        realmObjectCopy.realmSet$isOnlyPickup(realmObjectSource.realmGet$isOnlyPickup());
        return realmObject;
    }

    /**
     * Writes one object straight to the native table and returns its row index; unlike
     * insertOrUpdate, an existing row with the same id is not reused. Only non-null scalars are
     * written, so null fields keep the new row's initial cell contents.
     */
    public static long insert(Realm realm, MenuCategoryItem object, Map<RealmModel, Long> cache) {
        // An object already managed by this realm file is not inserted again; its existing row
        // index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(MenuCategoryItem.class);
        // The native table pointer is used for the direct nativeSet calls below, which skip the
        // Row wrapper.
        long tableNativePtr = table.getNativePtr();
        MenuCategoryItemColumnInfo columnInfo = (MenuCategoryItemColumnInfo) realm.getSchema().getColumnInfo(MenuCategoryItem.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        // The boxed id is searched in the primary-key column before any row is created.
        Object primaryKeyValue = ((MenuCategoryItemRealmProxyInterface) object).realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
        }
        // No match: a new row is created with the id as its key.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
        } else {
            // A match means the id is already taken, and the key is handed to
            // Table.throwDuplicatePrimaryKeyException instead of writing into that row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row is cached before its lists are walked, so a later reference to this object
        // during the walk finds its row index instead of being inserted again.
        cache.put(object, rowIndex);
        // A null list is skipped, leaving the new row's list empty.
        RealmList<MenuItemOptions> optionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$options();
        if (optionsList != null) {
            // Each element's row index comes from the cache, or from inserting it through its own
            // proxy, and is appended in source order.
            OsList optionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.optionsIndex);
            for (MenuItemOptions optionsItem : optionsList) {
                Long cacheItemIndexoptions = cache.get(optionsItem);
                if (cacheItemIndexoptions == null) {
                    cacheItemIndexoptions = MenuItemOptionsRealmProxy.insert(realm, optionsItem, cache);
                }
                optionsOsList.addRow(cacheItemIndexoptions);
            }
        }
        RealmList<MenuItemIngredient> ingredientsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$ingredients();
        if (ingredientsList != null) {
            // Ingredients are appended the same way: cached row index if present, otherwise a
            // recursive insert through MenuItemIngredientRealmProxy.
            OsList ingredientsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ingredientsIndex);
            for (MenuItemIngredient ingredientsItem : ingredientsList) {
                Long cacheItemIndexingredients = cache.get(ingredientsItem);
                if (cacheItemIndexingredients == null) {
                    cacheItemIndexingredients = MenuItemIngredientRealmProxy.insert(realm, ingredientsItem, cache);
                }
                ingredientsOsList.addRow(cacheItemIndexingredients);
            }
        }
        RealmList<MenuItemCookingOption> cookingOptionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$cookingOptions();
        if (cookingOptionsList != null) {
            // Cooking options are appended the same way, inserting uncached ones through
            // MenuItemCookingOptionRealmProxy.
            OsList cookingOptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cookingOptionsIndex);
            for (MenuItemCookingOption cookingOptionsItem : cookingOptionsList) {
                Long cacheItemIndexcookingOptions = cache.get(cookingOptionsItem);
                if (cacheItemIndexcookingOptions == null) {
                    cacheItemIndexcookingOptions = MenuItemCookingOptionRealmProxy.insert(realm, cookingOptionsItem, cache);
                }
                cookingOptionsOsList.addRow(cacheItemIndexcookingOptions);
            }
        }
        RealmList<MenuLabel> labelsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$labels();
        if (labelsList != null) {
            // Labels are appended the same way, inserting uncached ones through
            // MenuLabelRealmProxy.
            OsList labelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.labelsIndex);
            for (MenuLabel labelsItem : labelsList) {
                Long cacheItemIndexlabels = cache.get(labelsItem);
                if (cacheItemIndexlabels == null) {
                    cacheItemIndexlabels = MenuLabelRealmProxy.insert(realm, labelsItem, cache);
                }
                labelsOsList.addRow(cacheItemIndexlabels);
            }
        }
        // Null strings are not written here because the row is new; the trailing false means these
        // are ordinary writes, not default values.
        String realmGet$name = ((MenuCategoryItemRealmProxyInterface)object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        String realmGet$nameRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameRu();
        if (realmGet$nameRu != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameRuIndex, rowIndex, realmGet$nameRu, false);
        }
        String realmGet$nameEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameEn();
        if (realmGet$nameEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
        }
        String realmGet$description = ((MenuCategoryItemRealmProxyInterface)object).realmGet$description();
        if (realmGet$description != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionIndex, rowIndex, realmGet$description, false);
        }
        String realmGet$descriptionRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionRu();
        if (realmGet$descriptionRu != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionRuIndex, rowIndex, realmGet$descriptionRu, false);
        }
        String realmGet$descriptionEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionEn();
        if (realmGet$descriptionEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionEnIndex, rowIndex, realmGet$descriptionEn, false);
        }
        String realmGet$extraDescription = ((MenuCategoryItemRealmProxyInterface)object).realmGet$extraDescription();
        if (realmGet$extraDescription != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.extraDescriptionIndex, rowIndex, realmGet$extraDescription, false);
        }
        String realmGet$src = ((MenuCategoryItemRealmProxyInterface)object).realmGet$src();
        if (realmGet$src != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.srcIndex, rowIndex, realmGet$src, false);
        }
        // Booleans are written only when set; a null leaves the new row's cell as it was created.
        Boolean realmGet$isAddOrderList = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isAddOrderList();
        if (realmGet$isAddOrderList != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isAddOrderListIndex, rowIndex, realmGet$isAddOrderList, false);
        }
        Boolean realmGet$isActive = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isActive();
        if (realmGet$isActive != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveIndex, rowIndex, realmGet$isActive, false);
        }
        // The Integer is unboxed and widened to long for nativeSetLong, e.g. 12 becomes 12L.
        Integer realmGet$orderBy = ((MenuCategoryItemRealmProxyInterface)object).realmGet$orderBy();
        if (realmGet$orderBy != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.orderByIndex, rowIndex, realmGet$orderBy, false);
        }
        Integer realmGet$minOrder = ((MenuCategoryItemRealmProxyInterface)object).realmGet$minOrder();
        if (realmGet$minOrder != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.minOrderIndex, rowIndex, realmGet$minOrder, false);
        }
        String realmGet$calorie = ((MenuCategoryItemRealmProxyInterface)object).realmGet$calorie();
        if (realmGet$calorie != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.calorieIndex, rowIndex, realmGet$calorie, false);
        }
        String realmGet$modifiedDate = ((MenuCategoryItemRealmProxyInterface)object).realmGet$modifiedDate();
        if (realmGet$modifiedDate != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modifiedDateIndex, rowIndex, realmGet$modifiedDate, false);
        }
        String realmGet$okod = ((MenuCategoryItemRealmProxyInterface)object).realmGet$okod();
        if (realmGet$okod != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.okodIndex, rowIndex, realmGet$okod, false);
        }
        String realmGet$brand = ((MenuCategoryItemRealmProxyInterface)object).realmGet$brand();
        if (realmGet$brand != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.brandIndex, rowIndex, realmGet$brand, false);
        }
        Integer realmGet$parentMenu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$parentMenu();
        if (realmGet$parentMenu != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.parentMenuIndex, rowIndex, realmGet$parentMenu, false);
        }
        // Integer elements are appended as longs and null elements as null entries, keeping their
        // order.
        RealmList<Integer> tryAlsoList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$tryAlso();
        if (tryAlsoList != null) {
            OsList tryAlsoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.tryAlsoIndex);
            for (Integer tryAlsoItem : tryAlsoList) {
                if (tryAlsoItem == null) {
                    tryAlsoOsList.addNull();
                } else {
                    tryAlsoOsList.addLong((long) tryAlsoItem);
                }
            }
        }
        Boolean realmGet$isOnlyPickup = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isOnlyPickup();
        if (realmGet$isOnlyPickup != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isOnlyPickupIndex, rowIndex, realmGet$isOnlyPickup, false);
        }
        // The returned row index is what a parent proxy appends to its own link list.
        return rowIndex;
    }

    /**
     * Bulk form of insert: walks the iterator, writing each object not yet in the cache, and
     * records every object's row index in the cache instead of returning it. The table, native
     * pointer and column info are fetched once for the whole batch.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(MenuCategoryItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuCategoryItemColumnInfo columnInfo = (MenuCategoryItemColumnInfo) realm.getSchema().getColumnInfo(MenuCategoryItem.class);
        long pkColumnIndex = columnInfo.idIndex;
        MenuCategoryItem object = null;
        while (objects.hasNext()) {
            // Every element is cast to MenuCategoryItem, so the iterator must yield only objects
            // of this class.
            object = (MenuCategoryItem) objects.next();
            // Objects already in the cache, from this batch or from a nested insert, are skipped
            // entirely.
            if(!cache.containsKey(object)) {
                // An object already managed by this realm file is only recorded with its existing
                // row index.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((MenuCategoryItemRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
                }
                // As in the single insert, a new id gets a new row and a taken id goes to
                // Table.throwDuplicatePrimaryKeyException.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Cached before the lists are walked so references back to this object reuse its
                // row.
                cache.put(object, rowIndex);
                // The list and field writes below repeat the single insert: cached or recursively
                // inserted row indexes for links, non-null values only for scalars.
                RealmList<MenuItemOptions> optionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$options();
                if (optionsList != null) {
                    OsList optionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.optionsIndex);
                    for (MenuItemOptions optionsItem : optionsList) {
                        Long cacheItemIndexoptions = cache.get(optionsItem);
                        if (cacheItemIndexoptions == null) {
                            cacheItemIndexoptions = MenuItemOptionsRealmProxy.insert(realm, optionsItem, cache);
                        }
                        optionsOsList.addRow(cacheItemIndexoptions);
                    }
                }
                RealmList<MenuItemIngredient> ingredientsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$ingredients();
                if (ingredientsList != null) {
                    OsList ingredientsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ingredientsIndex);
                    for (MenuItemIngredient ingredientsItem : ingredientsList) {
                        Long cacheItemIndexingredients = cache.get(ingredientsItem);
                        if (cacheItemIndexingredients == null) {
                            cacheItemIndexingredients = MenuItemIngredientRealmProxy.insert(realm, ingredientsItem, cache);
                        }
                        ingredientsOsList.addRow(cacheItemIndexingredients);
                    }
                }
                RealmList<MenuItemCookingOption> cookingOptionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$cookingOptions();
                if (cookingOptionsList != null) {
                    OsList cookingOptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cookingOptionsIndex);
                    for (MenuItemCookingOption cookingOptionsItem : cookingOptionsList) {
                        Long cacheItemIndexcookingOptions = cache.get(cookingOptionsItem);
                        if (cacheItemIndexcookingOptions == null) {
                            cacheItemIndexcookingOptions = MenuItemCookingOptionRealmProxy.insert(realm, cookingOptionsItem, cache);
                        }
                        cookingOptionsOsList.addRow(cacheItemIndexcookingOptions);
                    }
                }
                RealmList<MenuLabel> labelsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$labels();
                if (labelsList != null) {
                    OsList labelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.labelsIndex);
                    for (MenuLabel labelsItem : labelsList) {
                        Long cacheItemIndexlabels = cache.get(labelsItem);
                        if (cacheItemIndexlabels == null) {
                            cacheItemIndexlabels = MenuLabelRealmProxy.insert(realm, labelsItem, cache);
                        }
                        labelsOsList.addRow(cacheItemIndexlabels);
                    }
                }
                // Only non-null strings are written since the row was just created.
                String realmGet$name = ((MenuCategoryItemRealmProxyInterface)object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                }
                String realmGet$nameRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameRu();
                if (realmGet$nameRu != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameRuIndex, rowIndex, realmGet$nameRu, false);
                }
                String realmGet$nameEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameEn();
                if (realmGet$nameEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
                }
                String realmGet$description = ((MenuCategoryItemRealmProxyInterface)object).realmGet$description();
                if (realmGet$description != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionIndex, rowIndex, realmGet$description, false);
                }
                String realmGet$descriptionRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionRu();
                if (realmGet$descriptionRu != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionRuIndex, rowIndex, realmGet$descriptionRu, false);
                }
                String realmGet$descriptionEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionEn();
                if (realmGet$descriptionEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionEnIndex, rowIndex, realmGet$descriptionEn, false);
                }
                String realmGet$extraDescription = ((MenuCategoryItemRealmProxyInterface)object).realmGet$extraDescription();
                if (realmGet$extraDescription != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.extraDescriptionIndex, rowIndex, realmGet$extraDescription, false);
                }
                String realmGet$src = ((MenuCategoryItemRealmProxyInterface)object).realmGet$src();
                if (realmGet$src != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.srcIndex, rowIndex, realmGet$src, false);
                }
                Boolean realmGet$isAddOrderList = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isAddOrderList();
                if (realmGet$isAddOrderList != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isAddOrderListIndex, rowIndex, realmGet$isAddOrderList, false);
                }
                Boolean realmGet$isActive = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isActive();
                if (realmGet$isActive != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveIndex, rowIndex, realmGet$isActive, false);
                }
                Integer realmGet$orderBy = ((MenuCategoryItemRealmProxyInterface)object).realmGet$orderBy();
                if (realmGet$orderBy != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.orderByIndex, rowIndex, realmGet$orderBy, false);
                }
                Integer realmGet$minOrder = ((MenuCategoryItemRealmProxyInterface)object).realmGet$minOrder();
                if (realmGet$minOrder != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.minOrderIndex, rowIndex, realmGet$minOrder, false);
                }
                String realmGet$calorie = ((MenuCategoryItemRealmProxyInterface)object).realmGet$calorie();
                if (realmGet$calorie != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.calorieIndex, rowIndex, realmGet$calorie, false);
                }
                String realmGet$modifiedDate = ((MenuCategoryItemRealmProxyInterface)object).realmGet$modifiedDate();
                if (realmGet$modifiedDate != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.modifiedDateIndex, rowIndex, realmGet$modifiedDate, false);
                }
                String realmGet$okod = ((MenuCategoryItemRealmProxyInterface)object).realmGet$okod();
                if (realmGet$okod != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.okodIndex, rowIndex, realmGet$okod, false);
                }
                String realmGet$brand = ((MenuCategoryItemRealmProxyInterface)object).realmGet$brand();
                if (realmGet$brand != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.brandIndex, rowIndex, realmGet$brand, false);
                }
                Integer realmGet$parentMenu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$parentMenu();
                if (realmGet$parentMenu != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.parentMenuIndex, rowIndex, realmGet$parentMenu, false);
                }
                // tryAlso elements are appended as longs, with null entries kept.
                RealmList<Integer> tryAlsoList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$tryAlso();
                if (tryAlsoList != null) {
                    OsList tryAlsoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.tryAlsoIndex);
                    for (Integer tryAlsoItem : tryAlsoList) {
                        if (tryAlsoItem == null) {
                            tryAlsoOsList.addNull();
                        } else {
                            tryAlsoOsList.addLong((long) tryAlsoItem);
                        }
                    }
                }
                Boolean realmGet$isOnlyPickup = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isOnlyPickup();
                if (realmGet$isOnlyPickup != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isOnlyPickupIndex, rowIndex, realmGet$isOnlyPickup, false);
                }
            }
        }
    }

    /**
     * Writes one object straight to the native table, reusing the row with the same id if there is
     * one and creating it otherwise, and returns the row index. Because the row may hold older
     * data, every field is written, with null values stored as explicit nulls.
     */
    public static long insertOrUpdate(Realm realm, MenuCategoryItem object, Map<RealmModel, Long> cache) {
        // An object already managed by this realm file is left as it is; its row index is
        // returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(MenuCategoryItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuCategoryItemColumnInfo columnInfo = (MenuCategoryItemColumnInfo) realm.getSchema().getColumnInfo(MenuCategoryItem.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((MenuCategoryItemRealmProxyInterface) object).realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
        }
        // Only a missing id creates a row; a found row is overwritten instead of being treated as
        // a duplicate.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
        }
        // Cached before the lists are walked so references back to this object reuse its row.
        cache.put(object, rowIndex);
        // The link list is opened first so its current size can be compared with the source list.
        OsList optionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.optionsIndex);
        RealmList<MenuItemOptions> optionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$options();
        // Equal sizes update each position in place with setRow. Example: stored 3 links and a
        // source of 3 options overwrite positions 0 to 2 with the source's row indexes.
        if (optionsList != null && optionsList.size() == optionsOsList.size()) {
            int objects = optionsList.size();
            for (int i = 0; i < objects; i++) {
                MenuItemOptions optionsItem = optionsList.get(i);
                Long cacheItemIndexoptions = cache.get(optionsItem);
                if (cacheItemIndexoptions == null) {
                    // Uncached elements are written through their own insertOrUpdate, which
                    // likewise reuses rows with matching keys.
                    cacheItemIndexoptions = MenuItemOptionsRealmProxy.insertOrUpdate(realm, optionsItem, cache);
                }
                optionsOsList.setRow(i, cacheItemIndexoptions);
            }
        } else {
            // Different sizes, or a null source list, remove every link; for a null list nothing
            // is appended, so a null list ends empty.
            optionsOsList.removeAll();
            if (optionsList != null) {
                for (MenuItemOptions optionsItem : optionsList) {
                    Long cacheItemIndexoptions = cache.get(optionsItem);
                    if (cacheItemIndexoptions == null) {
                        cacheItemIndexoptions = MenuItemOptionsRealmProxy.insertOrUpdate(realm, optionsItem, cache);
                    }
                    optionsOsList.addRow(cacheItemIndexoptions);
                }
            }
        }

        OsList ingredientsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ingredientsIndex);
        RealmList<MenuItemIngredient> ingredientsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$ingredients();
        // Ingredients follow the same rule: in-place setRow when sizes match, otherwise clear and
        // append, with a null source list ending empty.
        if (ingredientsList != null && ingredientsList.size() == ingredientsOsList.size()) {
            int objects = ingredientsList.size();
            for (int i = 0; i < objects; i++) {
                MenuItemIngredient ingredientsItem = ingredientsList.get(i);
                Long cacheItemIndexingredients = cache.get(ingredientsItem);
                if (cacheItemIndexingredients == null) {
                    cacheItemIndexingredients = MenuItemIngredientRealmProxy.insertOrUpdate(realm, ingredientsItem, cache);
                }
                ingredientsOsList.setRow(i, cacheItemIndexingredients);
            }
        } else {
            ingredientsOsList.removeAll();
            if (ingredientsList != null) {
                for (MenuItemIngredient ingredientsItem : ingredientsList) {
                    Long cacheItemIndexingredients = cache.get(ingredientsItem);
                    if (cacheItemIndexingredients == null) {
                        cacheItemIndexingredients = MenuItemIngredientRealmProxy.insertOrUpdate(realm, ingredientsItem, cache);
                    }
                    ingredientsOsList.addRow(cacheItemIndexingredients);
                }
            }
        }

        OsList cookingOptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cookingOptionsIndex);
        RealmList<MenuItemCookingOption> cookingOptionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$cookingOptions();
        // Cooking options follow the same rule: in-place setRow when sizes match, otherwise clear
        // and append.
        if (cookingOptionsList != null && cookingOptionsList.size() == cookingOptionsOsList.size()) {
            int objects = cookingOptionsList.size();
            for (int i = 0; i < objects; i++) {
                MenuItemCookingOption cookingOptionsItem = cookingOptionsList.get(i);
                Long cacheItemIndexcookingOptions = cache.get(cookingOptionsItem);
                if (cacheItemIndexcookingOptions == null) {
                    cacheItemIndexcookingOptions = MenuItemCookingOptionRealmProxy.insertOrUpdate(realm, cookingOptionsItem, cache);
                }
                cookingOptionsOsList.setRow(i, cacheItemIndexcookingOptions);
            }
        } else {
            cookingOptionsOsList.removeAll();
            if (cookingOptionsList != null) {
                for (MenuItemCookingOption cookingOptionsItem : cookingOptionsList) {
                    Long cacheItemIndexcookingOptions = cache.get(cookingOptionsItem);
                    if (cacheItemIndexcookingOptions == null) {
                        cacheItemIndexcookingOptions = MenuItemCookingOptionRealmProxy.insertOrUpdate(realm, cookingOptionsItem, cache);
                    }
                    cookingOptionsOsList.addRow(cacheItemIndexcookingOptions);
                }
            }
        }

        OsList labelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.labelsIndex);
        RealmList<MenuLabel> labelsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$labels();
        // Labels follow the same rule: in-place setRow when sizes match, otherwise clear and
        // append.
        if (labelsList != null && labelsList.size() == labelsOsList.size()) {
            int objects = labelsList.size();
            for (int i = 0; i < objects; i++) {
                MenuLabel labelsItem = labelsList.get(i);
                Long cacheItemIndexlabels = cache.get(labelsItem);
                if (cacheItemIndexlabels == null) {
                    cacheItemIndexlabels = MenuLabelRealmProxy.insertOrUpdate(realm, labelsItem, cache);
                }
                labelsOsList.setRow(i, cacheItemIndexlabels);
            }
        } else {
            labelsOsList.removeAll();
            if (labelsList != null) {
                for (MenuLabel labelsItem : labelsList) {
                    Long cacheItemIndexlabels = cache.get(labelsItem);
                    if (cacheItemIndexlabels == null) {
                        cacheItemIndexlabels = MenuLabelRealmProxy.insertOrUpdate(realm, labelsItem, cache);
                    }
                    labelsOsList.addRow(cacheItemIndexlabels);
                }
            }
        }

        // Unlike insert, a null string is written as an explicit null so an older value in the
        // reused row is cleared.
        String realmGet$name = ((MenuCategoryItemRealmProxyInterface)object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }
        String realmGet$nameRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameRu();
        if (realmGet$nameRu != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameRuIndex, rowIndex, realmGet$nameRu, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameRuIndex, rowIndex, false);
        }
        String realmGet$nameEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameEn();
        if (realmGet$nameEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameEnIndex, rowIndex, false);
        }
        String realmGet$description = ((MenuCategoryItemRealmProxyInterface)object).realmGet$description();
        if (realmGet$description != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionIndex, rowIndex, realmGet$description, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionIndex, rowIndex, false);
        }
        String realmGet$descriptionRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionRu();
        if (realmGet$descriptionRu != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionRuIndex, rowIndex, realmGet$descriptionRu, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionRuIndex, rowIndex, false);
        }
        String realmGet$descriptionEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionEn();
        if (realmGet$descriptionEn != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.descriptionEnIndex, rowIndex, realmGet$descriptionEn, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.descriptionEnIndex, rowIndex, false);
        }
        String realmGet$extraDescription = ((MenuCategoryItemRealmProxyInterface)object).realmGet$extraDescription();
        if (realmGet$extraDescription != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.extraDescriptionIndex, rowIndex, realmGet$extraDescription, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.extraDescriptionIndex, rowIndex, false);
        }
        String realmGet$src = ((MenuCategoryItemRealmProxyInterface)object).realmGet$src();
        if (realmGet$src != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.srcIndex, rowIndex, realmGet$src, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.srcIndex, rowIndex, false);
        }
        // Booleans are written or explicitly nulled, so a reused row never keeps an older flag.
        Boolean realmGet$isAddOrderList = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isAddOrderList();
        if (realmGet$isAddOrderList != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isAddOrderListIndex, rowIndex, realmGet$isAddOrderList, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.isAddOrderListIndex, rowIndex, false);
        }
        Boolean realmGet$isActive = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isActive();
        if (realmGet$isActive != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveIndex, rowIndex, realmGet$isActive, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.isActiveIndex, rowIndex, false);
        }
        // Integers are widened to long or explicitly nulled, so an older value in a reused row is
        // replaced.
        Integer realmGet$orderBy = ((MenuCategoryItemRealmProxyInterface)object).realmGet$orderBy();
        if (realmGet$orderBy != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.orderByIndex, rowIndex, realmGet$orderBy, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.orderByIndex, rowIndex, false);
        }
        Integer realmGet$minOrder = ((MenuCategoryItemRealmProxyInterface)object).realmGet$minOrder();
        if (realmGet$minOrder != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.minOrderIndex, rowIndex, realmGet$minOrder, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.minOrderIndex, rowIndex, false);
        }
        String realmGet$calorie = ((MenuCategoryItemRealmProxyInterface)object).realmGet$calorie();
        if (realmGet$calorie != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.calorieIndex, rowIndex, realmGet$calorie, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.calorieIndex, rowIndex, false);
        }
        String realmGet$modifiedDate = ((MenuCategoryItemRealmProxyInterface)object).realmGet$modifiedDate();
        if (realmGet$modifiedDate != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.modifiedDateIndex, rowIndex, realmGet$modifiedDate, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.modifiedDateIndex, rowIndex, false);
        }
        String realmGet$okod = ((MenuCategoryItemRealmProxyInterface)object).realmGet$okod();
        if (realmGet$okod != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.okodIndex, rowIndex, realmGet$okod, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.okodIndex, rowIndex, false);
        }
        String realmGet$brand = ((MenuCategoryItemRealmProxyInterface)object).realmGet$brand();
        if (realmGet$brand != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.brandIndex, rowIndex, realmGet$brand, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.brandIndex, rowIndex, false);
        }
        Integer realmGet$parentMenu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$parentMenu();
        if (realmGet$parentMenu != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.parentMenuIndex, rowIndex, realmGet$parentMenu, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.parentMenuIndex, rowIndex, false);
        }
        // The value list is always emptied first, whatever its size, so a reused row ends with
        // exactly the source's integers.
        OsList tryAlsoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.tryAlsoIndex);
        tryAlsoOsList.removeAll();
        RealmList<Integer> tryAlsoList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$tryAlso();
        if (tryAlsoList != null) {
            for (Integer tryAlsoItem : tryAlsoList) {
                if (tryAlsoItem == null) {
                    tryAlsoOsList.addNull();
                } else {
                    tryAlsoOsList.addLong((long) tryAlsoItem);
                }
            }
        }
        Boolean realmGet$isOnlyPickup = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isOnlyPickup();
        if (realmGet$isOnlyPickup != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isOnlyPickupIndex, rowIndex, realmGet$isOnlyPickup, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.isOnlyPickupIndex, rowIndex, false);
        }
        // The returned row index is what a parent proxy stores in its own link list.
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: walks the iterator, writing each uncached object with the same
     * reuse-or-create rule, and records each row index in the cache instead of returning it.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(MenuCategoryItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuCategoryItemColumnInfo columnInfo = (MenuCategoryItemColumnInfo) realm.getSchema().getColumnInfo(MenuCategoryItem.class);
        long pkColumnIndex = columnInfo.idIndex;
        MenuCategoryItem object = null;
        while (objects.hasNext()) {
            object = (MenuCategoryItem) objects.next();
            // Objects already in the cache are skipped, including ones written earlier by a nested
            // insertOrUpdate.
            if(!cache.containsKey(object)) {
                // An object already managed by this realm file is only recorded with its existing
                // row index.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((MenuCategoryItemRealmProxyInterface) object).realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
                }
                // A found row is reused; only a missing id creates a row.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((MenuCategoryItemRealmProxyInterface)object).realmGet$id());
                }
                // Cached before the lists are walked so references back to this object reuse its
                // row.
                cache.put(object, rowIndex);
                OsList optionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.optionsIndex);
                RealmList<MenuItemOptions> optionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$options();
                // Same list rule as the single form: setRow in place when sizes match, otherwise
                // clear and append.
                if (optionsList != null && optionsList.size() == optionsOsList.size()) {
                    int size = optionsList.size();
                    for (int i = 0; i < size; i++) {
                        MenuItemOptions optionsItem = optionsList.get(i);
                        Long cacheItemIndexoptions = cache.get(optionsItem);
                        if (cacheItemIndexoptions == null) {
                            cacheItemIndexoptions = MenuItemOptionsRealmProxy.insertOrUpdate(realm, optionsItem, cache);
                        }
                        optionsOsList.setRow(i, cacheItemIndexoptions);
                    }
                } else {
                    optionsOsList.removeAll();
                    if (optionsList != null) {
                        for (MenuItemOptions optionsItem : optionsList) {
                            Long cacheItemIndexoptions = cache.get(optionsItem);
                            if (cacheItemIndexoptions == null) {
                                cacheItemIndexoptions = MenuItemOptionsRealmProxy.insertOrUpdate(realm, optionsItem, cache);
                            }
                            optionsOsList.addRow(cacheItemIndexoptions);
                        }
                    }
                }

                OsList ingredientsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.ingredientsIndex);
                RealmList<MenuItemIngredient> ingredientsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$ingredients();
                if (ingredientsList != null && ingredientsList.size() == ingredientsOsList.size()) {
                    int size = ingredientsList.size();
                    for (int i = 0; i < size; i++) {
                        MenuItemIngredient ingredientsItem = ingredientsList.get(i);
                        Long cacheItemIndexingredients = cache.get(ingredientsItem);
                        if (cacheItemIndexingredients == null) {
                            cacheItemIndexingredients = MenuItemIngredientRealmProxy.insertOrUpdate(realm, ingredientsItem, cache);
                        }
                        ingredientsOsList.setRow(i, cacheItemIndexingredients);
                    }
                } else {
                    ingredientsOsList.removeAll();
                    if (ingredientsList != null) {
                        for (MenuItemIngredient ingredientsItem : ingredientsList) {
                            Long cacheItemIndexingredients = cache.get(ingredientsItem);
                            if (cacheItemIndexingredients == null) {
                                cacheItemIndexingredients = MenuItemIngredientRealmProxy.insertOrUpdate(realm, ingredientsItem, cache);
                            }
                            ingredientsOsList.addRow(cacheItemIndexingredients);
                        }
                    }
                }

                OsList cookingOptionsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cookingOptionsIndex);
                RealmList<MenuItemCookingOption> cookingOptionsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$cookingOptions();
                if (cookingOptionsList != null && cookingOptionsList.size() == cookingOptionsOsList.size()) {
                    int size = cookingOptionsList.size();
                    for (int i = 0; i < size; i++) {
                        MenuItemCookingOption cookingOptionsItem = cookingOptionsList.get(i);
                        Long cacheItemIndexcookingOptions = cache.get(cookingOptionsItem);
                        if (cacheItemIndexcookingOptions == null) {
                            cacheItemIndexcookingOptions = MenuItemCookingOptionRealmProxy.insertOrUpdate(realm, cookingOptionsItem, cache);
                        }
                        cookingOptionsOsList.setRow(i, cacheItemIndexcookingOptions);
                    }
                } else {
                    cookingOptionsOsList.removeAll();
                    if (cookingOptionsList != null) {
                        for (MenuItemCookingOption cookingOptionsItem : cookingOptionsList) {
                            Long cacheItemIndexcookingOptions = cache.get(cookingOptionsItem);
                            if (cacheItemIndexcookingOptions == null) {
                                cacheItemIndexcookingOptions = MenuItemCookingOptionRealmProxy.insertOrUpdate(realm, cookingOptionsItem, cache);
                            }
                            cookingOptionsOsList.addRow(cacheItemIndexcookingOptions);
                        }
                    }
                }

                OsList labelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.labelsIndex);
                RealmList<MenuLabel> labelsList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$labels();
                if (labelsList != null && labelsList.size() == labelsOsList.size()) {
                    int size = labelsList.size();
                    for (int i = 0; i < size; i++) {
                        MenuLabel labelsItem = labelsList.get(i);
                        Long cacheItemIndexlabels = cache.get(labelsItem);
                        if (cacheItemIndexlabels == null) {
                            cacheItemIndexlabels = MenuLabelRealmProxy.insertOrUpdate(realm, labelsItem, cache);
                        }
                        labelsOsList.setRow(i, cacheItemIndexlabels);
                    }
                } else {
                    labelsOsList.removeAll();
                    if (labelsList != null) {
                        for (MenuLabel labelsItem : labelsList) {
                            Long cacheItemIndexlabels = cache.get(labelsItem);
                            if (cacheItemIndexlabels == null) {
                                cacheItemIndexlabels = MenuLabelRealmProxy.insertOrUpdate(realm, labelsItem, cache);
                            }
                            labelsOsList.addRow(cacheItemIndexlabels);
                        }
                    }
                }

                // Every scalar is written or explicitly nulled, as in the single insertOrUpdate,
                // so no older values survive in a reused row.
                String realmGet$name = ((MenuCategoryItemRealmProxyInterface)object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
                }
                String realmGet$nameRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameRu();
                if (realmGet$nameRu != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameRuIndex, rowIndex, realmGet$nameRu, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameRuIndex, rowIndex, false);
                }
                String realmGet$nameEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$nameEn();
                if (realmGet$nameEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameEnIndex, rowIndex, realmGet$nameEn, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameEnIndex, rowIndex, false);
                }
                String realmGet$description = ((MenuCategoryItemRealmProxyInterface)object).realmGet$description();
                if (realmGet$description != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionIndex, rowIndex, realmGet$description, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.descriptionIndex, rowIndex, false);
                }
                String realmGet$descriptionRu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionRu();
                if (realmGet$descriptionRu != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionRuIndex, rowIndex, realmGet$descriptionRu, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.descriptionRuIndex, rowIndex, false);
                }
                String realmGet$descriptionEn = ((MenuCategoryItemRealmProxyInterface)object).realmGet$descriptionEn();
                if (realmGet$descriptionEn != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.descriptionEnIndex, rowIndex, realmGet$descriptionEn, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.descriptionEnIndex, rowIndex, false);
                }
                String realmGet$extraDescription = ((MenuCategoryItemRealmProxyInterface)object).realmGet$extraDescription();
                if (realmGet$extraDescription != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.extraDescriptionIndex, rowIndex, realmGet$extraDescription, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.extraDescriptionIndex, rowIndex, false);
                }
                String realmGet$src = ((MenuCategoryItemRealmProxyInterface)object).realmGet$src();
                if (realmGet$src != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.srcIndex, rowIndex, realmGet$src, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.srcIndex, rowIndex, false);
                }
                Boolean realmGet$isAddOrderList = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isAddOrderList();
                if (realmGet$isAddOrderList != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isAddOrderListIndex, rowIndex, realmGet$isAddOrderList, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.isAddOrderListIndex, rowIndex, false);
                }
                Boolean realmGet$isActive = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isActive();
                if (realmGet$isActive != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveIndex, rowIndex, realmGet$isActive, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.isActiveIndex, rowIndex, false);
                }
                Integer realmGet$orderBy = ((MenuCategoryItemRealmProxyInterface)object).realmGet$orderBy();
                if (realmGet$orderBy != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.orderByIndex, rowIndex, realmGet$orderBy, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.orderByIndex, rowIndex, false);
                }
                Integer realmGet$minOrder = ((MenuCategoryItemRealmProxyInterface)object).realmGet$minOrder();
                if (realmGet$minOrder != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.minOrderIndex, rowIndex, realmGet$minOrder, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.minOrderIndex, rowIndex, false);
                }
                String realmGet$calorie = ((MenuCategoryItemRealmProxyInterface)object).realmGet$calorie();
                if (realmGet$calorie != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.calorieIndex, rowIndex, realmGet$calorie, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.calorieIndex, rowIndex, false);
                }
                String realmGet$modifiedDate = ((MenuCategoryItemRealmProxyInterface)object).realmGet$modifiedDate();
                if (realmGet$modifiedDate != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.modifiedDateIndex, rowIndex, realmGet$modifiedDate, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.modifiedDateIndex, rowIndex, false);
                }
                String realmGet$okod = ((MenuCategoryItemRealmProxyInterface)object).realmGet$okod();
                if (realmGet$okod != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.okodIndex, rowIndex, realmGet$okod, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.okodIndex, rowIndex, false);
                }
                String realmGet$brand = ((MenuCategoryItemRealmProxyInterface)object).realmGet$brand();
                if (realmGet$brand != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.brandIndex, rowIndex, realmGet$brand, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.brandIndex, rowIndex, false);
                }
                Integer realmGet$parentMenu = ((MenuCategoryItemRealmProxyInterface)object).realmGet$parentMenu();
                if (realmGet$parentMenu != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.parentMenuIndex, rowIndex, realmGet$parentMenu, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.parentMenuIndex, rowIndex, false);
                }
                // The value list is cleared before the source integers are appended, with null
                // entries kept.
                OsList tryAlsoOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.tryAlsoIndex);
                tryAlsoOsList.removeAll();
                RealmList<Integer> tryAlsoList = ((MenuCategoryItemRealmProxyInterface) object).realmGet$tryAlso();
                if (tryAlsoList != null) {
                    for (Integer tryAlsoItem : tryAlsoList) {
                        if (tryAlsoItem == null) {
                            tryAlsoOsList.addNull();
                        } else {
                            tryAlsoOsList.addLong((long) tryAlsoItem);
                        }
                    }
                }
                Boolean realmGet$isOnlyPickup = ((MenuCategoryItemRealmProxyInterface)object).realmGet$isOnlyPickup();
                if (realmGet$isOnlyPickup != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isOnlyPickupIndex, rowIndex, realmGet$isOnlyPickup, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.isOnlyPickupIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following link lists down to maxDepth; depth
     * counts link hops from the top object at currentDepth. The cache maps each managed object to
     * its copy and the shallowest depth it was copied at, so shared or cyclic references yield one
     * copy each.
     */
    public static MenuCategoryItem createDetachedCopy(MenuCategoryItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null source, there is nothing to copy and null is returned; list
        // loops below add that null into the list.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        MenuCategoryItem unmanagedObject;
        // First visit: a new unmanaged object is created and cached with its depth before its
        // fields are filled, so a cycle back to this object finds it.
        if (cachedObject == null) {
            unmanagedObject = new MenuCategoryItem();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (MenuCategoryItem)cachedObject.object;
            }
            // Seen before only at a deeper level, where fewer links could be followed: the same
            // object is kept but refilled from this shallower depth. Example: copied at depth 2
            // with maxDepth 2, so its lists were null; met again at depth 1, its lists are now
            // filled one level further.
            unmanagedObject = (MenuCategoryItem)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        MenuCategoryItemRealmProxyInterface unmanagedCopy = (MenuCategoryItemRealmProxyInterface) unmanagedObject;
        MenuCategoryItemRealmProxyInterface realmSource = (MenuCategoryItemRealmProxyInterface) realmObject;
        // The key is copied first; on the unmanaged model this is the plain setter, not the proxy
        // one that rejects changes.
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());

        // Deep copy of options
        if (currentDepth == maxDepth) {
            // At maxDepth, link lists are set to null rather than to empty lists, which tells a
            // caller that the links were not followed.
            unmanagedCopy.realmSet$options(null);
        } else {
            // Below maxDepth a new unmanaged list is installed and filled with detached copies of
            // each element, one level deeper.
            RealmList<MenuItemOptions> managedoptionsList = realmSource.realmGet$options();
            RealmList<MenuItemOptions> unmanagedoptionsList = new RealmList<MenuItemOptions>();
            unmanagedCopy.realmSet$options(unmanagedoptionsList);
            // Example: top object at depth 0 with maxDepth 1 copies its options at depth 1, whose
            // own link lists then become null.
            int nextDepth = currentDepth + 1;
            int size = managedoptionsList.size();
            for (int i = 0; i < size; i++) {
                MenuItemOptions item = MenuItemOptionsRealmProxy.createDetachedCopy(managedoptionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedoptionsList.add(item);
            }
        }

        // Deep copy of ingredients
        if (currentDepth == maxDepth) {
            // At maxDepth the ingredients list is set to null rather than copied.
            unmanagedCopy.realmSet$ingredients(null);
        } else {
            // Below maxDepth each ingredient is copied through its own proxy at the next depth,
            // sharing the same cache.
            RealmList<MenuItemIngredient> managedingredientsList = realmSource.realmGet$ingredients();
            RealmList<MenuItemIngredient> unmanagedingredientsList = new RealmList<MenuItemIngredient>();
            unmanagedCopy.realmSet$ingredients(unmanagedingredientsList);
            int nextDepth = currentDepth + 1;
            int size = managedingredientsList.size();
            for (int i = 0; i < size; i++) {
                MenuItemIngredient item = MenuItemIngredientRealmProxy.createDetachedCopy(managedingredientsList.get(i), nextDepth, maxDepth, cache);
                unmanagedingredientsList.add(item);
            }
        }

        // Deep copy of cookingOptions
        if (currentDepth == maxDepth) {
            // At maxDepth the cookingOptions list is set to null rather than copied.
            unmanagedCopy.realmSet$cookingOptions(null);
        } else {
            // Below maxDepth each cooking option is copied through its own proxy at the next
            // depth.
            RealmList<MenuItemCookingOption> managedcookingOptionsList = realmSource.realmGet$cookingOptions();
            RealmList<MenuItemCookingOption> unmanagedcookingOptionsList = new RealmList<MenuItemCookingOption>();
            unmanagedCopy.realmSet$cookingOptions(unmanagedcookingOptionsList);
            int nextDepth = currentDepth + 1;
            int size = managedcookingOptionsList.size();
            for (int i = 0; i < size; i++) {
                MenuItemCookingOption item = MenuItemCookingOptionRealmProxy.createDetachedCopy(managedcookingOptionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcookingOptionsList.add(item);
            }
        }

        // Deep copy of labels
        if (currentDepth == maxDepth) {
            // At maxDepth the labels list is set to null rather than copied.
            unmanagedCopy.realmSet$labels(null);
        } else {
            // Below maxDepth each label is copied through its own proxy at the next depth.
            RealmList<MenuLabel> managedlabelsList = realmSource.realmGet$labels();
            RealmList<MenuLabel> unmanagedlabelsList = new RealmList<MenuLabel>();
            unmanagedCopy.realmSet$labels(unmanagedlabelsList);
            int nextDepth = currentDepth + 1;
            int size = managedlabelsList.size();
            for (int i = 0; i < size; i++) {
                MenuLabel item = MenuLabelRealmProxy.createDetachedCopy(managedlabelsList.get(i), nextDepth, maxDepth, cache);
                unmanagedlabelsList.add(item);
            }
        }
        // Scalar fields are copied regardless of depth because they hold values, not links.
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$nameRu(realmSource.realmGet$nameRu());
        unmanagedCopy.realmSet$nameEn(realmSource.realmGet$nameEn());
        unmanagedCopy.realmSet$description(realmSource.realmGet$description());
        unmanagedCopy.realmSet$descriptionRu(realmSource.realmGet$descriptionRu());
        unmanagedCopy.realmSet$descriptionEn(realmSource.realmGet$descriptionEn());
        unmanagedCopy.realmSet$extraDescription(realmSource.realmGet$extraDescription());
        unmanagedCopy.realmSet$src(realmSource.realmGet$src());
        unmanagedCopy.realmSet$isAddOrderList(realmSource.realmGet$isAddOrderList());
        unmanagedCopy.realmSet$isActive(realmSource.realmGet$isActive());
        unmanagedCopy.realmSet$orderBy(realmSource.realmGet$orderBy());
        unmanagedCopy.realmSet$minOrder(realmSource.realmGet$minOrder());
        unmanagedCopy.realmSet$calorie(realmSource.realmGet$calorie());
        unmanagedCopy.realmSet$modifiedDate(realmSource.realmGet$modifiedDate());
        unmanagedCopy.realmSet$okod(realmSource.realmGet$okod());
        unmanagedCopy.realmSet$brand(realmSource.realmGet$brand());
        unmanagedCopy.realmSet$parentMenu(realmSource.realmGet$parentMenu());
        // tryAlso holds plain integers, so it is always copied into a fresh unmanaged list at any
        // depth, including maxDepth.
        unmanagedCopy.realmSet$tryAlso(new RealmList<Integer>());
        unmanagedCopy.realmGet$tryAlso().addAll(realmSource.realmGet$tryAlso());
        unmanagedCopy.realmSet$isOnlyPickup(realmSource.realmGet$isOnlyPickup());

        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed row with the values of an unmanaged or foreign object;
     * link-list elements are copied or updated through their own proxies with update forced to
     * true, and the shared cache keeps each element to one managed object.
     */
    static MenuCategoryItem update(Realm realm, MenuCategoryItem realmObject, MenuCategoryItem newObject, Map<RealmModel, RealmObjectProxy> cache) {
        MenuCategoryItemRealmProxyInterface realmObjectTarget = (MenuCategoryItemRealmProxyInterface) realmObject;
        MenuCategoryItemRealmProxyInterface realmObjectSource = (MenuCategoryItemRealmProxyInterface) newObject;
        RealmList<MenuItemOptions> optionsList = realmObjectSource.realmGet$options();
        RealmList<MenuItemOptions> optionsRealmList = realmObjectTarget.realmGet$options();
        // Equal sizes replace elements in place with set. Example: target [A, B] and source [C, D]
        // become [C', D'], the managed counterparts of C and D.
        if (optionsList != null && optionsList.size() == optionsRealmList.size()) {
            int objects = optionsList.size();
            for (int i = 0; i < objects; i++) {
                MenuItemOptions optionsItem = optionsList.get(i);
                MenuItemOptions cacheoptions = (MenuItemOptions) cache.get(optionsItem);
                if (cacheoptions != null) {
                    optionsRealmList.set(i, cacheoptions);
                } else {
                    // Uncached elements are resolved through copyOrUpdate with update always true,
                    // regardless of the flag of the outer call.
                    optionsRealmList.set(i, MenuItemOptionsRealmProxy.copyOrUpdate(realm, optionsItem, true, cache));
                }
            }
        } else {
            // Different sizes, or a null source list, clear the target; a null source leaves it
            // empty.
            optionsRealmList.clear();
            if (optionsList != null) {
                for (int i = 0; i < optionsList.size(); i++) {
                    MenuItemOptions optionsItem = optionsList.get(i);
                    MenuItemOptions cacheoptions = (MenuItemOptions) cache.get(optionsItem);
                    if (cacheoptions != null) {
                        optionsRealmList.add(cacheoptions);
                    } else {
                        optionsRealmList.add(MenuItemOptionsRealmProxy.copyOrUpdate(realm, optionsItem, true, cache));
                    }
                }
            }
        }
        RealmList<MenuItemIngredient> ingredientsList = realmObjectSource.realmGet$ingredients();
        RealmList<MenuItemIngredient> ingredientsRealmList = realmObjectTarget.realmGet$ingredients();
        // Ingredients are replaced in place when sizes match, otherwise cleared and rebuilt; a
        // null source list ends empty.
        if (ingredientsList != null && ingredientsList.size() == ingredientsRealmList.size()) {
            int objects = ingredientsList.size();
            for (int i = 0; i < objects; i++) {
                MenuItemIngredient ingredientsItem = ingredientsList.get(i);
                MenuItemIngredient cacheingredients = (MenuItemIngredient) cache.get(ingredientsItem);
                if (cacheingredients != null) {
                    ingredientsRealmList.set(i, cacheingredients);
                } else {
                    ingredientsRealmList.set(i, MenuItemIngredientRealmProxy.copyOrUpdate(realm, ingredientsItem, true, cache));
                }
            }
        } else {
            ingredientsRealmList.clear();
            if (ingredientsList != null) {
                for (int i = 0; i < ingredientsList.size(); i++) {
                    MenuItemIngredient ingredientsItem = ingredientsList.get(i);
                    MenuItemIngredient cacheingredients = (MenuItemIngredient) cache.get(ingredientsItem);
                    if (cacheingredients != null) {
                        ingredientsRealmList.add(cacheingredients);
                    } else {
                        ingredientsRealmList.add(MenuItemIngredientRealmProxy.copyOrUpdate(realm, ingredientsItem, true, cache));
                    }
                }
            }
        }
        RealmList<MenuItemCookingOption> cookingOptionsList = realmObjectSource.realmGet$cookingOptions();
        RealmList<MenuItemCookingOption> cookingOptionsRealmList = realmObjectTarget.realmGet$cookingOptions();
        // Cooking options are replaced in place when sizes match, otherwise cleared and rebuilt.
        if (cookingOptionsList != null && cookingOptionsList.size() == cookingOptionsRealmList.size()) {
            int objects = cookingOptionsList.size();
            for (int i = 0; i < objects; i++) {
                MenuItemCookingOption cookingOptionsItem = cookingOptionsList.get(i);
                MenuItemCookingOption cachecookingOptions = (MenuItemCookingOption) cache.get(cookingOptionsItem);
                if (cachecookingOptions != null) {
                    cookingOptionsRealmList.set(i, cachecookingOptions);
                } else {
                    cookingOptionsRealmList.set(i, MenuItemCookingOptionRealmProxy.copyOrUpdate(realm, cookingOptionsItem, true, cache));
                }
            }
        } else {
            cookingOptionsRealmList.clear();
            if (cookingOptionsList != null) {
                for (int i = 0; i < cookingOptionsList.size(); i++) {
                    MenuItemCookingOption cookingOptionsItem = cookingOptionsList.get(i);
                    MenuItemCookingOption cachecookingOptions = (MenuItemCookingOption) cache.get(cookingOptionsItem);
                    if (cachecookingOptions != null) {
                        cookingOptionsRealmList.add(cachecookingOptions);
                    } else {
                        cookingOptionsRealmList.add(MenuItemCookingOptionRealmProxy.copyOrUpdate(realm, cookingOptionsItem, true, cache));
                    }
                }
            }
        }
        RealmList<MenuLabel> labelsList = realmObjectSource.realmGet$labels();
        RealmList<MenuLabel> labelsRealmList = realmObjectTarget.realmGet$labels();
        // Labels are replaced in place when sizes match, otherwise cleared and rebuilt.
        if (labelsList != null && labelsList.size() == labelsRealmList.size()) {
            int objects = labelsList.size();
            for (int i = 0; i < objects; i++) {
                MenuLabel labelsItem = labelsList.get(i);
                MenuLabel cachelabels = (MenuLabel) cache.get(labelsItem);
                if (cachelabels != null) {
                    labelsRealmList.set(i, cachelabels);
                } else {
                    labelsRealmList.set(i, MenuLabelRealmProxy.copyOrUpdate(realm, labelsItem, true, cache));
                }
            }
        } else {
            labelsRealmList.clear();
            if (labelsList != null) {
                for (int i = 0; i < labelsList.size(); i++) {
                    MenuLabel labelsItem = labelsList.get(i);
                    MenuLabel cachelabels = (MenuLabel) cache.get(labelsItem);
                    if (cachelabels != null) {
                        labelsRealmList.add(cachelabels);
                    } else {
                        labelsRealmList.add(MenuLabelRealmProxy.copyOrUpdate(realm, labelsItem, true, cache));
                    }
                }
            }
        }
        // Every scalar is copied, so a null in the source clears the stored value; id is not
        // touched because the row was found by it.
        realmObjectTarget.realmSet$name(realmObjectSource.realmGet$name());
        realmObjectTarget.realmSet$nameRu(realmObjectSource.realmGet$nameRu());
        realmObjectTarget.realmSet$nameEn(realmObjectSource.realmGet$nameEn());
        realmObjectTarget.realmSet$description(realmObjectSource.realmGet$description());
        realmObjectTarget.realmSet$descriptionRu(realmObjectSource.realmGet$descriptionRu());
        realmObjectTarget.realmSet$descriptionEn(realmObjectSource.realmGet$descriptionEn());
        realmObjectTarget.realmSet$extraDescription(realmObjectSource.realmGet$extraDescription());
        realmObjectTarget.realmSet$src(realmObjectSource.realmGet$src());
        realmObjectTarget.realmSet$isAddOrderList(realmObjectSource.realmGet$isAddOrderList());
        realmObjectTarget.realmSet$isActive(realmObjectSource.realmGet$isActive());
        realmObjectTarget.realmSet$orderBy(realmObjectSource.realmGet$orderBy());
        realmObjectTarget.realmSet$minOrder(realmObjectSource.realmGet$minOrder());
        realmObjectTarget.realmSet$calorie(realmObjectSource.realmGet$calorie());
        realmObjectTarget.realmSet$modifiedDate(realmObjectSource.realmGet$modifiedDate());
        realmObjectTarget.realmSet$okod(realmObjectSource.realmGet$okod());
        realmObjectTarget.realmSet$brand(realmObjectSource.realmGet$brand());
        realmObjectTarget.realmSet$parentMenu(realmObjectSource.realmGet$parentMenu());
        // The tryAlso setter always empties and refills the value list, so the target ends with
        // exactly the source's integers.
        realmObjectTarget.realmSet$tryAlso(realmObjectSource.realmGet$tryAlso());
        realmObjectTarget.realmSet$isOnlyPickup(realmObjectSource.realmGet$isOnlyPickup());
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted object or closed realm yields a fixed text instead of reading the row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces one brace pair per field in schema order; the backlink parentCategories is not
        // included.
        StringBuilder stringBuilder = new StringBuilder("MenuCategoryItem = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{options:");
        // Lists show only their class and size, e.g. "RealmList<MenuLabel>[2]", not their
        // elements, so the text stays short and never recurses into linked objects.
        stringBuilder.append("RealmList<MenuItemOptions>[").append(realmGet$options().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ingredients:");
        stringBuilder.append("RealmList<MenuItemIngredient>[").append(realmGet$ingredients().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cookingOptions:");
        stringBuilder.append("RealmList<MenuItemCookingOption>[").append(realmGet$cookingOptions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{labels:");
        stringBuilder.append("RealmList<MenuLabel>[").append(realmGet$labels().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        // Null fields print as the text "null"; each getter is called twice, once for the test and
        // once for the value.
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nameRu:");
        stringBuilder.append(realmGet$nameRu() != null ? realmGet$nameRu() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nameEn:");
        stringBuilder.append(realmGet$nameEn() != null ? realmGet$nameEn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{description:");
        stringBuilder.append(realmGet$description() != null ? realmGet$description() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{descriptionRu:");
        stringBuilder.append(realmGet$descriptionRu() != null ? realmGet$descriptionRu() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{descriptionEn:");
        stringBuilder.append(realmGet$descriptionEn() != null ? realmGet$descriptionEn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{extraDescription:");
        stringBuilder.append(realmGet$extraDescription() != null ? realmGet$extraDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{src:");
        stringBuilder.append(realmGet$src() != null ? realmGet$src() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isAddOrderList:");
        stringBuilder.append(realmGet$isAddOrderList() != null ? realmGet$isAddOrderList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isActive:");
        stringBuilder.append(realmGet$isActive() != null ? realmGet$isActive() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{orderBy:");
        stringBuilder.append(realmGet$orderBy() != null ? realmGet$orderBy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{minOrder:");
        stringBuilder.append(realmGet$minOrder() != null ? realmGet$minOrder() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{calorie:");
        stringBuilder.append(realmGet$calorie() != null ? realmGet$calorie() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{modifiedDate:");
        stringBuilder.append(realmGet$modifiedDate() != null ? realmGet$modifiedDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{okod:");
        stringBuilder.append(realmGet$okod() != null ? realmGet$okod() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{brand:");
        stringBuilder.append(realmGet$brand() != null ? realmGet$brand() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentMenu:");
        stringBuilder.append(realmGet$parentMenu() != null ? realmGet$parentMenu() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tryAlso:");
        // tryAlso is also shown only by its size.
        stringBuilder.append("RealmList<Integer>[").append(realmGet$tryAlso().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isOnlyPickup:");
        stringBuilder.append(realmGet$isOnlyPickup() != null ? realmGet$isOnlyPickup() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Gives other proxies and the realm access to the realm and row this proxy is bound to;
        // used above to read row indexes of linked objects.
        return proxyState;
    }

    /**
     * Hashes the same three values equals compares: realm file path, table name and row index, so
     * two proxies of the same row hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17 and 31 mixing. Example: with path hash p, table hash t and row index 5, the
        // result is 31 * (31 * (31 * 17 + p) + t) + 5, with int overflow wrapping.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by xoring its high and low halves; for an index
        // below 2^32 this is just the index.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they refer to the same row: same class, same realm file path,
     * same table name and same row index, regardless of field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An unmanaged MenuCategoryItem never equals a proxy, since the classes differ.
        if (o == null || getClass() != o.getClass()) return false;

        MenuCategoryItemRealmProxy aMenuCategoryItem = (MenuCategoryItemRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aMenuCategoryItem.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely, so two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aMenuCategoryItem.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equal path and table with a different row index means a different object.
        if (proxyState.getRow$realm().getIndex() != aMenuCategoryItem.proxyState.getRow$realm().getIndex())
            return false;

        return true;
    }

}
