/*
 * Address search reply: a list of results, each a place with id, name, short type, zip, content
 * type and parent chain. getResult filters the list in place and returns it. getStreetAndBuilding
 * builds a display label, and for a building it looks through the parents to find its street.
 */
package ru.quarorel.dpsorder.server.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class CitySearch {

    private List<Result> result;

    /**
     * Removes, in place, every entry whose lowercased id equals free or whose name contains kladr,
     * then returns the same list, so a second call removes nothing more. A null list, or a null id
     * or name in an entry, throws NullPointerException.
     */
    public List<Result> getResult() {
        Iterator<Result> iterator = result.iterator();
        while (iterator.hasNext()) {
            Result result = iterator.next();
            if (result.id.toLowerCase().equals("free") || result.name.contains("kladr")) {
                iterator.remove();
            }
        }
        return result;
    }

    public static class Result implements Serializable {
        public static final String CONTENT_TYPE_BUILDING = "building";
        public static final String CONTENT_TYPE_STREET = "street";

        private String id;
        private String name;
        private String typeShort;
        private Long zip;
        private String type;
        private String okato;
        private String contentType;
        private List<Result> parents;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTypeShort() {
            return typeShort;
        }

        public Long getZip() {
            return zip;
        }

        public String getType() {
            return type;
        }

        public String getOkato() {
            return okato;
        }

        public String getContentType() {
            return contentType;
        }

        private String fullName;

        public String getFullName() {
            return fullName;
        }

        public List<Result> getParents() {
            return parents;
        }

        /**
         * Joins the short type and the name with a dot, so d and 5 give d. 5; a null typeShort
         * prints as null.
         */
        public String getResultName() {
            return typeShort + ". " + name;
        }

        /**
         * Switching on a null contentType throws NullPointerException. A building takes the first
         * parent whose contentType is street, so parent ul Lenina and building d 5 give ul.
         * Lenina, d. 5. Without such a parent only d. 5 is returned. Other content types return
         * their own result name.
         */
        public String getStreetAndBuilding() {
            switch (contentType) {
                case CONTENT_TYPE_BUILDING:
                    String streetName = null;
                    if (parents != null) {
                        for (Result parent : parents) {
                            // A parent with a null contentType throws here.
                            if (parent.contentType.equals(CONTENT_TYPE_STREET)) {
                                streetName = parent.getResultName();
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(streetName)) {
                        streetName += ", ";
                    } else {
                        streetName = "";
                    }
                    return streetName + getResultName();
                default:
                    return getResultName();
            }
        }

    }
}
