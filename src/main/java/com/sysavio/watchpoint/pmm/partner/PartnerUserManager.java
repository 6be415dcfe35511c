/*
 * Stores the links between user names and partners (PartnerUser rows) through the HibernateContext
 * session and answers who works on which partner. Queries by partner or by user return the links
 * themselves. The partner queries follow the partner tree in two directions: downwards through
 * PartnerManager.findAllChildPartners to widen a user's partners, and upwards through
 * Partner.childPartnerList to collect the users of a partner's ancestors. The current user's name
 * comes from the authorization service on each call, and one shared instance is reached through
 * getInstance.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Links users to the partners whose titles they work on. A user linked to a partner also works on
 * the partner's children; a user linked to the self partner works on every partner.
 */
public class PartnerUserManager implements IPartnerUserManager {

	private static final long serialVersionUID = 1L;

	private static final String AUTHORIZATION_SERVICE = "cms/AuthorizationService/local";

	private static final PartnerUserManager instance = new PartnerUserManager();

	private PartnerUserManager() {
	}

	public static IPartnerUserManager getInstance() {
		return instance;
	}

	public String getServiceName() {
		return IPartnerUserManager.class.getName();
	}

	public void start() {
	}

	public void stop() {
	}

	@Transactional
	public PartnerUser get(Long id) {
		return (PartnerUser) getSession().get(PartnerUser.class, id);
	}

	@Transactional
	public PartnerUser create(PartnerUser record) {
		getSession().save(record);
		return record;
	}

	@Transactional
	public boolean delete(Long id) {
		PartnerUser record = get(id);
		if (record == null) {
			return false;
		}
		getSession().delete(record);
		return true;
	}

	/**
	 * Removes the links of the same user to the children (all levels) of the link's partner, and
	 * keeps the link itself.
	 */
	@Transactional
	public boolean deleteUserForChildrenOnly(Long id) {
		PartnerUser record = get(id);
		if (record == null) {
			return false;
		}
		// findAllChildPartners gives the children of all levels, and for each only this user's
		// link is removed. True is returned whether or not any child link existed; false means
		// only that the id was unknown.
		for (Partner child : PartnerManager.getInstance().findAllChildPartners(record.getPartnerId())) {
			PartnerUser childRecord = getByPartnerAndUserName(child.getId(), record.getUserName());
			if (childRecord != null) {
				getSession().delete(childRecord);
			}
		}
		return true;
	}

	@Transactional
	public PartnerUser getByPartnerAndUserName(Long partnerId, String userName) {
		Query query = getSession().createQuery("from PartnerUser pu where pu.partnerId = :partnerId and pu.userName = :userName");
		query.setParameter("partnerId", partnerId);
		query.setParameter("userName", userName);
		// setMaxResults(1) keeps uniqueResult from throwing when the same user is linked twice to
		// one partner; with no order given, which of the duplicates comes back is not fixed.
		query.setMaxResults(1);
		return (PartnerUser) query.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<PartnerUser> getByPartner(Long id) {
		Query query = getSession().createQuery("from PartnerUser pu where pu.partnerId = :partnerId order by pu.userName");
		query.setParameter("partnerId", id);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<PartnerUser> getByUserName(String userName) {
		Query query = getSession().createQuery("from PartnerUser pu where pu.userName = :userName");
		query.setParameter("userName", userName);
		return query.list();
	}

	@Transactional
	public List<PartnerUser> getByCurrentUser() {
		return getByUserName(getCurrentUserName());
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<PartnerUser> getUsersByTitleId(Long titleId) {
		// Joins the title only to the links of its own partner; users linked to parents of that
		// partner are not included.
		Query query = getSession().createQuery("select pu from PartnerUser pu, Title t where t.partnerId = pu.partnerId and t.id = :id");
		query.setParameter("id", titleId);
		return query.list();
	}

	/**
	 * The active partners linked to the user, each with its children (all levels).
	 */
	@Transactional
	public List<Partner> getPartnersByUserName(String userName) {
		// Keyed by partner id, so a partner reached twice, e.g. a direct partner that is also a
		// child of another direct partner, is listed once, at the place it was first reached. The
		// order is the direct partners by name, each followed by its children. Only the direct
		// partners pass the query's isActive filter; children come as findAllChildPartners gives
		// them.
		Map<Long, Partner> partners = new LinkedHashMap<Long, Partner>();
		for (Partner partner : getDirectPartnersByUserName(userName)) {
			partners.put(partner.getId(), partner);
			for (Partner child : PartnerManager.getInstance().findAllChildPartners(partner.getId())) {
				partners.put(child.getId(), child);
			}
		}
		return new ArrayList<Partner>(partners.values());
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<Partner> getDirectPartnersByUserName(String userName) {
		Query query = getSession().createQuery(
				"select p from Partner p, PartnerUser pu where pu.partnerId = p.id and p.isActive = true and pu.userName = :userName order by p.name");
		query.setParameter("userName", userName);
		return query.list();
	}

	@Transactional
	public List<Partner> getPartnersByCurrentUser() {
		return getPartnersByUserName(getCurrentUserName());
	}

	@Transactional
	public List<Partner> getDirectPartnersByCurrentUser() {
		return getDirectPartnersByUserName(getCurrentUserName());
	}

	@Transactional
	public boolean isSelfPartnerUser(String userName) {
		// Only directly linked active partners are checked; their children are not looked at.
		for (Partner partner : getDirectPartnersByUserName(userName)) {
			if (partner.getType() == PartnerType.SELF) {
				return true;
			}
		}
		return false;
	}

	@Transactional
	public boolean isSelfPartnerUser() {
		return isSelfPartnerUser(getCurrentUserName());
	}

	/**
	 * The users linked to the partner or to any of its parents.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public List<PartnerUser> getAllUsersAssociatedWithPartner(Long id) {
		// Walks up the tree one level per pass: level holds the ids reached so far, and each query
		// replaces them with their parents. Example: partner 5 under 3 under 1 gives level [5],
		// then [3] (users of 3 added), then [1], then [], which ends the loop. MAX_LEVEL caps the
		// passes, and the isEmpty test also keeps an empty list out of the in clause.
		List<PartnerUser> users = new ArrayList<PartnerUser>(getByPartner(id));
		List<Long> level = new ArrayList<Long>();
		level.add(id);
		for (int depth = 0; depth < IPartnerManagement.MAX_LEVEL && !level.isEmpty(); depth++) {
			Query query = getSession().createQuery("select p.id from Partner p join p.childPartnerList c where c.id in (:ids)");
			query.setParameterList("ids", level);
			level = query.list();
			for (Long parentId : level) {
				for (PartnerUser inherited : getByPartner(parentId)) {
					// The flag is set on the loaded PartnerUser objects themselves. A user linked
					// both here and to a parent appears once for each link.
					inherited.setInheritedFlag(true);
					users.add(inherited);
				}
			}
		}
		return users;
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<PartnerUser> getSelfPartnerUsers() {
		Query query = getSession().createQuery(
				"select pu from PartnerUser pu, Partner p where pu.partnerId = p.id and p.isActive = true and p.type = :type");
		query.setParameter("type", PartnerType.SELF);
		return query.list();
	}

	private String getCurrentUserName() {
		// The service is looked up by its naming name on each call, and nothing is cached.
		IAuthorizationService authorizationService = InjectionUtil.injectInstance(AUTHORIZATION_SERVICE, IAuthorizationService.class);
		return authorizationService.getUserName();
	}

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
