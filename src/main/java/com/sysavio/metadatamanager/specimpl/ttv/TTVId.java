/*
 * Identifies a record by one long id, exposed as a one-entry string map under the key "id" and
 * read back from such a map. getSpecIdentifiers and setSpecIdentifiers round-trip through that
 * key, and getTTVPaths maps the key to itself. Equality and hashing use only id, and an id is
 * valid only when positive.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.search.CriteriaBuilder;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TTVId extends IdentifierBase {
    
    private static final long serialVersionUID = -7715180869303619010L;
    private long id;
    
    private static String TTV_ID = "id";
    
    public TTVId(){
        
    }
    
    public TTVId(long id){
        this.id = id;
    }
    

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public Map<String, String> getSpecIdentifiers() {
        Map<String,String> map = new HashMap<String,String>();
        // Stored as a decimal string, for example 42 becomes "42", which setSpecIdentifiers parses
        // back.
        map.put(TTV_ID, String.valueOf(this.id));
        return map;
    }
    
    @Override
    public Map<String, String> getTTVPaths() {
        Map<String,String> paths = new HashMap<String,String>();
        paths.put(TTV_ID, TTV_ID);
        return paths;
    }

    @Override
    public void setSpecIdentifiers(Map<String, String> identifiers) {
        Iterator<Map.Entry<String, String>> fields = identifiers.entrySet().iterator();
        while (fields.hasNext()) {
            Map.Entry<String, String> entry = fields.next();
            // Other keys are ignored, so a map without "id" leaves the current id unchanged; a
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            if (entry.getKey().equals(TTV_ID)) {
                this.setId(Long.parseLong(entry.getValue()));
            }
        }
        
    }

    protected SearchCriteria buildSearchCriteria(
            com.sysavio.metadatamanager.model.SearchCriteria searchCriteria, boolean idOnly) {
        // Uses no instance state; only the arguments reach CriteriaBuilder.
        return CriteriaBuilder.buildSearchCriteria(searchCriteria, idOnly);
    }
     
    @Override
    public boolean isValidIdentifier() {
        // Zero, the default after the no-arg constructor, counts as invalid, as do negatives.
        if (id > 0) {
            return true;
        }
        return false;
    }
   
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // XOR folds the high 32 bits into the low ones before the int cast; for id 5 this gives 31
        // + 5 = 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TTVId other = (TTVId) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
