package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;

import javax.servlet.http.HttpServletRequest;

/**
 * Restores what the partner page shows beside the posted fields when the page is shown again
 * after a failed validation: the specification and the partner type's name.
 */
public final class PartnerFormPopulator {

    private PartnerFormPopulator() {
    }

    public static void setRequiredInfoInForm(HttpServletRequest request, PartnerForm partnerForm) {
        if (partnerForm.getSpec() == null) {
            partnerForm.setSpec(request.getParameter("spec"));
        }
        String typeId = partnerForm.getTypeId();
        if (typeId != null && typeId.trim().matches("\\d+")) {
            PartnerType type = PartnerType.getById(Long.parseLong(typeId.trim()));
            if (type != null) {
                partnerForm.setTypeName(type.name());
            }
        }
    }
}
