/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders of play-services-analytics (not served
 * by any Maven registry). Each builder keeps what is set on it and builds the hit as a map of
 * Measurement Protocol parameters ("&t", "&ec", "&pr1id", ...).
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In this stub a builder keeps only the hit type, values given through set, products, one product
 * action and named impression lists, and build turns them into parameter keys. The library's
 * builders also take custom dimensions and metrics, promotions, and session and campaign settings,
 * none of which have methods here.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();
        private final List<Product> products = new ArrayList<>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<>();
        private ProductAction productAction;

        protected HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return self();
        }

        public T addProduct(Product product) {
            products.add(product);
            return self();
        }

        public T setProductAction(ProductAction action) {
            productAction = action;
            return self();
        }

        public T addImpression(Product product, String listName) {
            List<Product> list = impressions.get(listName);
            if (list == null) {
                list = new ArrayList<>();
                impressions.put(listName, list);
            }
            list.add(product);
            return self();
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(params);
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).toParams("&pr" + (i + 1)));
            }
            if (productAction != null) {
                hit.putAll(productAction.toParams());
            }
            int list = 0;
            for (Map.Entry<String, List<Product>> entry : impressions.entrySet()) {
                String prefix = "&il" + (++list);
                if (entry.getKey() != null) {
                    hit.put(prefix + "nm", entry.getKey());
                }
                for (int i = 0; i < entry.getValue().size(); i++) {
                    hit.putAll(entry.getValue().get(i).toParams(prefix + "pi" + (i + 1)));
                }
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setValue(long milliseconds) {
            return set("&utt", String.valueOf(milliseconds));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("&exd", description);
        }
    }
}
