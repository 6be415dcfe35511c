/*
 * Checks the assets of an asset list for asset type, licensing window and content class, and, when
 * one asset is being added, for the current user's partner access to its title. Each check appends
 * error codes to one shared AssetListValidationException instead of throwing, and that exception
 * is thrown only if it holds at least one code, so the caller sees every failed rule for that
 * asset together. validateAssetList runs the three list-level checks for each mapped asset in
 * turn. The licensing check compares the window of the title's single TITLE asset with the list's
 * playout window, which is built from the list's dates plus its daily times.
 */
package com.sysavio.cms.contentmgmt.titlelist.plugins.barker;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * implementation of {@link IAssetListValidator} used to perform custom validations of the assets added to an asset list
 *
 */
public class BarkerValidator implements IAssetListValidator {

    @Override
    public void validateAssetList(AssetList assetList) throws AssetListValidationException {
        // Go over all assets from asset list and perform validation on them
        for(AssetListAssetMap assetMap : assetList.getAssetsMap()){
            // An exception thrown here ends the loop, so assets after the first failing one are
            // not validated.
            validateAsset(assetMap.getTitle(), assetMap.getAssetId(), assetList);

        }

    }

    // validate an individual asset
    private void validateAsset(Title title, long assetId, AssetList assetList) throws AssetListValidationException{
        // A new exception is created for each asset, so codes from one asset are never reported
        // against another.
        AssetListValidationException exception = new AssetListValidationException();
        // content type validation
        checkAssetType(exception, title, assetId);
        // licence window validation
        checkLicensingDate(exception, title, assetList);
        // content class validation
        checkContentClass(exception, title, assetList);

        if(exception.getCodes().size() > 0){
            throw exception;
        }
    }

    @Override
    public void validateAssetToAdd(Title title, long assetId, AssetList assetList) throws AssetListValidationException {
        AssetListValidationException exception = new AssetListValidationException();
        // content type validation
        checkAssetType(exception, title, assetId);
        // licence window validation
        checkLicensingDate(exception, title, assetList);
        // content class validation
        checkContentClass(exception, title, assetList);
        // user permission to the title
        checkUserAccesToTitle(exception, title);

        if(exception.getCodes().size() > 0){
            throw exception;
        } 
    }

    private void checkUserAccesToTitle(AssetListValidationException exception, Title title) {
        // The manager is looked up by name on every call, not cached.
        IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance(
                "PartnerServices/PartnerUserManager", IPartnerUserManager.class);
        if (!partnerUserManager.isSelfPartnerUser()) { // Self partner has
                                                       // direct access to
                                                       // all assets, no need
                                                       // for title access
                                                       // check
            boolean hasAccess = false;
            // Access is granted when any partner of the current user has the title's partner id,
            // and the loop stops at the first match; an empty partner list leaves access denied.
            for (Partner partner : partnerUserManager.getPartnersByCurrentUser()) {
                if (partner.getId() == title.getPartnerId().longValue()) { // check if title
                                                               // belongs to
                                                               // partners list
                                                               // of current
                                                               // user
                    hasAccess = true;
                    break;
                }
            }
            if (!hasAccess) { // access to title is not granted
                exception.add(AssetListErrorCode.ACCESS_TITLE_DENIED);
            }
        }
    }

    // check if title content class is compatible with the asset list one
    private void checkContentClass(AssetListValidationException exception, Title title, AssetList assetList) {
        // content class is optional
        if(assetList.getContentClass() != null && title.getContentClassId().equals(assetList.getContentClass()) == false){
            // A null list content class accepts any title; otherwise the title's content class id
            // must equal it by equals.
            exception.add(AssetListErrorCode.INVALID_CONTENT_CLASS);
        }

    }

    // get a specified Asset Field from asset
    private Field getAssetField(String fieldName, Asset asset, AssetListValidationException exception) {
        Field field = null;
        // A missing field records MISSING_ASSET_FIELD but still returns null, so callers must skip
        // null results.
        field = asset.getFirstField(fieldName);
        if (field == null){
            exception.add(AssetListErrorCode.MISSING_ASSET_FIELD);
        }
        return field;
    }

    // get a specified Asset Field from asset list
    private AssetListMetadata getAssetListField(String fieldName, AssetList assetList, AssetListValidationException exception) {
        AssetListMetadata field = null;
        // As with asset fields, a missing metadata entry records MISSING_ASSETLIST_FIELD and
        // returns null.
        field = assetList.getAssetListMetadata(fieldName);
        if (field == null){
            exception.add(AssetListErrorCode.MISSING_ASSETLIST_FIELD);
        }
        return field;
    }

    // validate the licences window and the asset list info
    private void checkLicensingDate(AssetListValidationException exception, Title title, AssetList assetList) {

        // Only TITLE-type assets count here, and exactly one is required for the window
        // comparison.
        List<Asset> titleAssets = title.getAsset().getAllAssetsOfType("TITLE");
        if (titleAssets.size() > 1) {
            exception.add(AssetListErrorCode.DUPLICATE_TITLE_TYPE);
        }
        if (titleAssets.size() == 0) {
            exception.add(AssetListErrorCode.MISSING_TITLE_TYPE);
        }

        // we should have a single TITLE asset
        if (titleAssets.size() == 1) {
            Asset asset = titleAssets.get(0);
            Field assetLicensingWindowStart = getAssetField("/tns:Fields/tns:Rights/tns:LicensingWindowStart", asset, exception);
            Field assetLicensingWindowEnd = getAssetField("/tns:Fields/tns:Rights/tns:LicensingWindowEnd", asset, exception);

            Date assetLicensingStart = null;
            if (assetLicensingWindowStart != null) {
                // The typed value is cast directly to Date, so this field is expected to hold a
                // date.
                assetLicensingStart = (Date) assetLicensingWindowStart.getTypedValue();
            }
            Date assetLicensingEnd = null;
            if (assetLicensingWindowEnd != null) {
                assetLicensingEnd = (Date) assetLicensingWindowEnd.getTypedValue();
                // A licence end at exactly midnight is moved to 23:59:59 of that day, so the whole
                // last day counts as licensed.
                assetLicensingEnd = checkTime(assetLicensingEnd);
            }

            AssetListMetadata assetListPlayoutStart = getAssetListField("Playout Start Date", assetList, exception);
            AssetListMetadata assetListPlayoutEnd = getAssetListField("Playout End Date", assetList, exception);
            AssetListMetadata assetListDailyPlayoutStartTime = getAssetListField("Daily Playout Start Time", assetList, exception);
            AssetListMetadata assetListDailyPlayoutEndTime = getAssetListField("Daily Playout End Time", assetList, exception);

            Date assetListStartDate = null;
            if (assetListPlayoutStart != null) {
                assetListStartDate = (Date) assetListPlayoutStart.getTypedValue();
                if (assetListDailyPlayoutStartTime != null) {
                    // For example, a playout start date combined with a daily start time of
                    // "06:30:00" becomes that same day at 06:30:00.
                    assetListStartDate = setTimeInfo(assetListStartDate, assetListDailyPlayoutStartTime.getTimeValue());
                }
            }
            Date assetListEndDate = null;
            if (assetListPlayoutEnd != null) {
                assetListEndDate = (Date) assetListPlayoutEnd.getTypedValue();
                if (assetListDailyPlayoutEndTime != null) {
                    assetListEndDate = setTimeInfo(assetListEndDate, assetListDailyPlayoutEndTime.getTimeValue());
                    // The end time is normalized only when a daily end time exists; a daily end of
                    // "00:00:00" turns into 23:59:59 of the end day.
                    assetListEndDate = checkTime(assetListEndDate);
                }
            }

            // The comparison runs only when all four dates are known; any missing field has
            // already added its own code above.
            if (assetListStartDate != null && assetLicensingStart != null && assetListEndDate != null && assetLicensingEnd != null) {
                // The window is flagged when the list starts after the licence starts or ends
                // before the licence ends; with a licence covering days 1 to 10 and a list
                // covering days 2 to 9, both conditions hold.
                if (assetListStartDate.compareTo(assetLicensingStart) > 0
                        || assetListEndDate.compareTo(assetLicensingEnd) < 0) {
                    exception.add(AssetListErrorCode.INVALID_LICENSE_WINDOW);
                }
            }
        }
    }

    // check if time is 0 and update it to max if necessary
    private Date checkTime(Date date) {
        // Calendar.getInstance uses the default time zone, and milliseconds are neither checked
        // nor changed.
        Calendar newDate = Calendar.getInstance();
        newDate.setTime(date);
        int hour = newDate.get(Calendar.HOUR_OF_DAY);
        int minute = newDate.get(Calendar.MINUTE);
        int second = newDate.get(Calendar.SECOND);

        if (hour == 0 && minute == 0 && second == 0) {
            newDate.set(Calendar.HOUR_OF_DAY, 23);
            newDate.set(Calendar.MINUTE, 59);
            newDate.set(Calendar.SECOND, 59);
        }
        return newDate.getTime();
    }

    // assign a specific time to a date
    private Date setTimeInfo(Date date, String time) {
        // Expects "HH:mm:ss"; fewer than three parts throws ArrayIndexOutOfBoundsException and
        // non-numeric parts throw NumberFormatException. The milliseconds of the date are kept.
        String[] splitedTime = time.split(":");
        int hour = Integer.parseInt(splitedTime[0]);
        int minute = Integer.parseInt(splitedTime[1]);
        int second = Integer.parseInt(splitedTime[2]);

        Calendar newDate = Calendar.getInstance();
        newDate.setTime(date);
        newDate.set(Calendar.HOUR_OF_DAY, hour);
        newDate.set(Calendar.MINUTE, minute);
        newDate.set(Calendar.SECOND, second);

        return newDate.getTime();
    }

    // check if asset type is a logical clip or a preview
    private void checkAssetType(AssetListValidationException exception, Title title, long assetId) {

        Asset asset = getAssetById(title, assetId);

        // Only LOGICALCLIP and PREVIEW assets pass; any other type adds INVALID_ASSET_TYPE.
        if (!asset.getAssetType().equals("LOGICALCLIP")) {
            if (asset.getAssetType().equals("PREVIEW")) {
                return;
            }

            exception.add(AssetListErrorCode.INVALID_ASSET_TYPE);
        }

    }

    // get an Asset from the Title based on the asset id
    private Asset getAssetById(Title title, long assetId) {
        // Returns null when no asset of the title has the given id.
        Asset assetResult = null;
        for (Asset asset : title.getAllAssets(false)) {
            if (asset.getId() == assetId) {
                assetResult = asset;
                break;
            }
        }
        return assetResult;
    }

}
