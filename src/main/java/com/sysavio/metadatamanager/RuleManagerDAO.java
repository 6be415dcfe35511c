package com.sysavio.metadatamanager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Reads the stored validation rule sets (table mdm_rule_set): per specification and rule-set name,
 * which rules are required.
 */
public class RuleManagerDAO {

	private HibernateTemplate hibernateTemplate;

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	/**
	 * @return rule name to required; empty when nothing is stored for the rule set
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Boolean> getRuleSet(final String spec, final String ruleSet) {
		return (Map<String, Boolean>) hibernateTemplate.executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				List<Object[]> rows = session
						.createSQLQuery("select rule_name, required from mdm_rule_set where spec = ? and rule_set = ?")
						.setString(0, spec).setString(1, ruleSet).list();
				Map<String, Boolean> rules = new HashMap<String, Boolean>();
				for (Object[] row : rows) {
					rules.put((String) row[0], Boolean.valueOf(String.valueOf(row[1])));
				}
				return rules;
			}
		});
	}
}
