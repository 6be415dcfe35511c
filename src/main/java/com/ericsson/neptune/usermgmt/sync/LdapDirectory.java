/*
 * Reads users from an LDAP directory through JNDI and checks their passwords by binding as them.
 * Each search opens its own connection with the configured bind account, or anonymously without
 * one, walks the whole subtree under the base, and closes the connection before returning. Found
 * entries become Entry objects whose DN is later passed to authenticate. The setters change
 * configuration that the next call uses; nothing is cached between calls.
 */
package com.ericsson.neptune.usermgmt.sync;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * The LDAP directory that users are synchronised from: its URL, the base under which users are
 * searched, the filter that selects users, the attribute that holds the user name and the
 * account the search binds with (none for an anonymous search).
 */
public class LdapDirectory {

    /**
     * Defaults used until the setters replace them.
     */
    private String url = "ldap://localhost:389";
    private String baseDn = "";
    private String userFilter = "(objectClass=inetOrgPerson)";
    private String userNameAttribute = "uid";
    /**
     * With a null or empty bind DN, searches bind anonymously; see open.
     */
    private String bindDn;
    private String bindPassword;

    /**
     * A user entry of the directory: its DN and its attributes (first value of each).
     */
    public static class Entry {
        private final String dn;
        private final Map<String, String> attributes;

        Entry(String dn, Map<String, String> attributes) {
            this.dn = dn;
            this.attributes = attributes;
        }

        public String getDn() {
            return dn;
        }

        /**
         * Keys were lowercased when the entry was read, so lookups ignore case: get("Mail") and
         * get("mail") give the same value.
         */
        public String get(String attribute) {
            return attributes.get(attribute.toLowerCase());
        }
    }

    /**
     * @return every user entry under the base that the user filter selects
     */
    public List<Entry> findUsers() throws NamingException {
        return search(userFilter, new Object[0]);
    }

    /**
     * @return the entry of the user, or null
     */
    public Entry findUser(String userName) throws NamingException {
        // The user name goes in as argument {0} rather than into the text, so JNDI escapes filter
        // characters in it; with the default filter and attribute the search is
        // (&(objectClass=inetOrgPerson)(uid={0})). If several entries match, the first one is
        // taken.
        List<Entry> entries = search("(&" + userFilter + "(" + userNameAttribute + "={0}))", new Object[] { userName });
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Binds as the entry with the password.
     *
     * @throws NamingException if the directory refuses the credentials
     */
    public void authenticate(Entry entry, String password) throws NamingException {
        // An empty password is refused here because an LDAP simple bind with a DN and an empty
        // password is an unauthenticated bind, which a server may accept without checking
        // anything.
        if (password == null || password.isEmpty()) {
            throw new javax.naming.AuthenticationException("No password given");
        }
        // A successful bind proves the password; the connection is closed at once, as nothing is
        // read through it.
        open(entry.getDn(), password).close();
    }

    private List<Entry> search(String filter, Object[] args) throws NamingException {
        LdapContext context = open(bindDn, bindPassword);
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Subtree scope searches the base entry and every level below it.
            NamingEnumeration<SearchResult> results = context.search(baseDn, filter, args, controls);
            List<Entry> entries = new ArrayList<Entry>();
            while (results.hasMore()) {
                SearchResult result = results.next();
                Map<String, String> values = new LinkedHashMap<String, String>();
                Attributes attributes = result.getAttributes();
                NamingEnumeration<? extends Attribute> all = attributes.getAll();
                while (all.hasMore()) {
                    Attribute attribute = all.next();
                    Object value = attribute.get();
                    // Only the first value of each attribute is kept, and only when it is a
                    // String; binary values are skipped.
                    if (value instanceof String) {
                        values.put(attribute.getID().toLowerCase(), (String) value);
                    }
                }
                // The full DN in the directory, which authenticate binds with.
                entries.add(new Entry(result.getNameInNamespace(), values));
            }
            return entries;
        } finally {
            // Closed in finally so a failed search does not leave the connection open.
            context.close();
        }
    }

    private LdapContext open(String principal, String credentials) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        if (principal != null && !principal.isEmpty()) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, principal);
            // A null password is sent as empty text.
            env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        return new InitialLdapContext(env, null);
    }

    public String getUserNameAttribute() {
        return userNameAttribute;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public void setUserFilter(String userFilter) {
        this.userFilter = userFilter;
    }

    public void setUserNameAttribute(String userNameAttribute) {
        this.userNameAttribute = userNameAttribute;
    }

    public void setBindDn(String bindDn) {
        this.bindDn = bindDn;
    }

    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }
}
