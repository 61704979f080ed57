/*
 * Final holder of event payloads built from Arrays values and category details. ReadyEntityEvent
 * pairs one Arrays.Entity with a type string, ReadyInfoEvent carries a category name and id, and
 * ReadyFullInfoEvent adds a group name and id and a portal name. ReadyDescriptionsEvent and
 * ReadyImpressionsEvent carry lists of Arrays.ProductDescription and Arrays.Impression. All values
 * are set once in constructors and read back through getters; no class here has setters.
 */
package ru.galtavan.mobapp.event;

import java.util.List;

import ru.galtavan.mobapp.util.analytics.Arrays;

public final class ReadyEvents {

    public static class ReadyEntityEvent {

        private Arrays.Entity mEntity;
        /**
         * Free-form type tag set alongside the entity; nothing checks that it matches the entity
         * it comes with.
         */
        private String mEntityType;

        public String getEntityType() {
            return mEntityType;
        }

        public Arrays.Entity getEntity() {
            return mEntity;
        }

        public ReadyEntityEvent(Arrays.Entity entity, String entityType) {
            mEntity = entity;
            mEntityType = entityType;
        }
    }

    public static class ReadyInfoEvent {
        private String categoryName;
        /**
         * The id is a primitive int, so every event carries a numeric id and cannot mark it absent
         * with null.
         */
        private int categoryId;

        public String getCategoryName() {
            return categoryName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public ReadyInfoEvent(String categoryName, int categoryId) {
            this.categoryName = categoryName;
            this.categoryId = categoryId;
        }
    }

    public static class ReadyFullInfoEvent {
        private String categoryName;
        private int categoryId;
        private String categoryGroupName;
        private int categoryGroupId;
        private String portalName;

        public String getCategoryName() {
            return categoryName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryGroupName() {
            return categoryGroupName;
        }

        public int getCategoryGroupId() {
            return categoryGroupId;
        }

        public String getPortalName() {
            return portalName;
        }

        /**
         * Arguments follow the field order: category name and id, then group name and id, then
         * portal name; swapping the two int arguments or any two String arguments still compiles,
         * so check the order at each call.
         */
        public ReadyFullInfoEvent(String categoryName, int categoryId, String categoryGroupName, int categoryGroupId, String portalName) {
            this.categoryName = categoryName;
            this.categoryId = categoryId;
            this.categoryGroupName = categoryGroupName;
            this.categoryGroupId = categoryGroupId;
            this.portalName = portalName;
        }
    }

    public static class ReadyDescriptionsEvent {

        /**
         * The list is stored by reference, not copied, so changes the sender makes after creating
         * the event show through getEntities.
         */
        private List<Arrays.ProductDescription> mEntities;

        public List<Arrays.ProductDescription> getEntities() {
            return mEntities;
        }

        public ReadyDescriptionsEvent(List<Arrays.ProductDescription> entities) {
            mEntities = entities;
        }
    }

    public static class ReadyImpressionsEvent {

        /**
         * Stored by reference like the descriptions list, so later changes by the sender are
         * visible to every receiver.
         */
        private List<Arrays.Impression> mEntities;

        public List<Arrays.Impression> getEntities() {
            return mEntities;
        }

        public ReadyImpressionsEvent(List<Arrays.Impression> entities) {
            mEntities = entities;
        }
    }
}
