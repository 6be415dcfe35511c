/*
 * Supplies fixed sample data through the IMetadataEnhancementProvider interface.
 * getSubscriptionProfiles builds two profiles, ids 1 and 2, each holding three string-typed
 * fields. getFieldValues answers every request with the same single string value, whatever its
 * arguments. The two nested classes are plain holders that return what their constructors were
 * given.
 */
package com.sysavio.marvin.engine;

import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.StringFieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.sysavio.marvin.udt.DataTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NOTE: This is a stub of the IMetadataEnhancementProvider interface that
 * returns fixed sample data.
 */
public class MetadataEnhancementProviderStub implements IMetadataEnhancementProvider{
    
    /**
     * A new list and new field objects are built on every call, so a caller that changes the
     * returned data does not affect later calls.
     */
    public List<ISubscriptionProfile> getSubscriptionProfiles(){
        List<ISubscriptionProfile> mockData = new ArrayList<>();
        Set<IMetadataEnhancementField> fields1 = new HashSet<>();
            // The HashSet iterates in no fixed order. MetadataEnhancementField does not override
            // equals or hashCode, so each field is kept as a distinct object.
            fields1.add(new MetadataEnhancementField(DataTypes.STRING,"p1f1", "profile 1 field 1"));
            fields1.add(new MetadataEnhancementField(DataTypes.STRING,"p1f2", "profile 1 field 2"));
            fields1.add(new MetadataEnhancementField(DataTypes.STRING,"p1f3", "profile 1 field 3"));
        mockData.add(new SubscriptionProfileMock(1L,"Sample Profile 1",fields1));
        
        Set<IMetadataEnhancementField> fields2 = new HashSet<>();
            fields2.add(new MetadataEnhancementField(DataTypes.STRING,"p2f1", "profile 2 field 1"));
            fields2.add(new MetadataEnhancementField(DataTypes.STRING,"p2f2", "profile 2 field 2"));
            fields2.add(new MetadataEnhancementField(DataTypes.STRING,"p2f3", "profile 2 field 3"));
        mockData.add(new SubscriptionProfileMock(2L,"Sample Profile 2",fields2));
        return mockData;
    }
 
    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<FieldValue<?>>getFieldValues(Long subscriptionProfileId, String fieldIdentifier, final String requestKey){
        // The arguments are ignored, nulls included. The list from Arrays.asList is fixed-size, so
        // adding to it or removing from it throws UnsupportedOperationException.
        return Arrays.asList(new FieldValue<?>[] {new StringFieldValue("asdf")});
    }   

    /**
     * Keeps the field set by reference, so later changes to the caller's set show through
     * getFields.
     */
    public static class SubscriptionProfileMock implements ISubscriptionProfile {
        private Long id;
        private String name;
        private Set<IMetadataEnhancementField> fields;
        public SubscriptionProfileMock(Long id, String name, Set<IMetadataEnhancementField> fields){
            this.id = id;
            this.name = name;
            this.fields = fields;
        }
        @Override
        public Long getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        @Override
        public Set<IMetadataEnhancementField> getFields() {
            return fields;
        }
    }

    public static class MetadataEnhancementField implements IMetadataEnhancementField{
        private DataTypes dataType;
        private String id;
        private String name;
        /**
         * The arguments come in the order data type, identifier, display name: getFieldIdentifier
         * returns the second and getDisplayName the third.
         */
        public MetadataEnhancementField(DataTypes dataType, String id, String name){
            this.dataType = dataType;
            this.id = id;
            this.name = name;
        }
        
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getFieldIdentifier() {
            return id;
        }

        public DataTypes getDataType(){
            return dataType;
        }
        
    }
}
