/*
 * Turns the configured basic search fields for a criteria mode into client-side search field
 * models. getBasicSearcFields maps the client mode to a server CriteriaMode, loads the field list
 * from BasicSearchFieldProvider, picks a UI specification and hands both to processBasicFields.
 * getInPlaceSearchFields follows the same path, fixed to the master mode with the provider's
 * second flag set to true. processBasicFields keeps the input order and sends each non-complex
 * field through buildField, which asks the shared DataTypeMappingReader for the field's type by
 * its xpath and chooses a data type and default operator from that type name.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.exception.BasicSearchFieldValidationException;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleBasicSearchFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiBasicSearchField;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.title.basicsearch.BasicSearchFieldProvider;
import com.sysavio.cms.title.basicsearch.InvalidBasicSearchPathException;
import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the basic search fields for a criteria mode, each with a data type and default
 * operator.
 */
public class TitleBasicSearchFieldProvider implements ITitleBasicSearchFieldProvider,NeptuneRemoteService{

    /**
     * Looked up by its local name once, when each provider instance is created, and used here only
     * to fetch a UI specification.
     */
    private IAssetSpecificationManager specificationManager  = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
    /**
     * Shared reader that buildField uses to turn each field's xpath into a type name such as
     * "string" or "date".
     */
    private DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();

    @Override
    public List<UiBasicSearchField> getBasicSearcFields(UiCriteriaMode uiCriteraMode) throws NeptuneException {
    Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
        List<UiBasicSearchField> result = new ArrayList<UiBasicSearchField>();
        // EPISODE is the master title search; the other modes share their constant names.
        CriteriaMode criteraMode=uiCriteraMode == UiCriteriaMode.EPISODE ? CriteriaMode.MASTER : CriteriaMode.valueOf(uiCriteraMode.name());

       // This empty list is always replaced by the provider's result, or the method leaves by
       // exception before it is read.
       List<BasicSearchField> fields = new ArrayList<>();
       UISpecification spec = null;

    try {
      // A bad configured search path reaches the client as a validation error.
      fields = BasicSearchFieldProvider.getInstance().getSearchFieldBase(criteraMode, false);
    } catch (InvalidBasicSearchPathException e) {
      // Only the message is carried over to the client exception, not the original exception as
      // its cause.
      throw new BasicSearchFieldValidationException(e.getMessage());
    }
       // EPISODE reads the PACKAGE specification, and every other mode reads SERIES.
       if (uiCriteraMode.equals(UiCriteriaMode.EPISODE)) {
            spec = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
       } else {
            spec = specificationManager.getUISpecification(UISpecification.Type.SERIES);
       }

        // The mode passed on is the client mode, so EPISODE stays EPISODE here even though the
        // field lookup used MASTER.
        result = processBasicFields(spec, fields, uiCriteraMode);
        return result;
    }


    @Override
    public List<UiBasicSearchField> getInPlaceSearchFields() throws NeptuneException {
        List<BasicSearchField> fields;
        try {
            // The same lookup as the EPISODE case of getBasicSearcFields, except that the second
            // argument is true here and false there.
            fields = BasicSearchFieldProvider.getInstance().getSearchFieldBase(CriteriaMode.MASTER, true);
        } catch (InvalidBasicSearchPathException e) {
            throw new BasicSearchFieldValidationException(e.getMessage());
        }
        // The PACKAGE specification and the EPISODE mode match what getBasicSearcFields uses for
        // EPISODE, so in-place fields are built as an episode search.
        return processBasicFields(specificationManager.getUISpecification(UISpecification.Type.PACKAGE), fields,
                UiCriteriaMode.EPISODE);
    }

    /**
     * Output order follows the input order. Complex fields are passed through without a data type
     * or operator.
     */
    private List<UiBasicSearchField> processBasicFields(UISpecification spec, List<BasicSearchField> fields, UiCriteriaMode uiCriteraMode) throws NeptuneException {
        List<UiBasicSearchField> result = new ArrayList<>();
            // An empty field list gives an empty result, and a null list would throw
            // NullPointerException in this loop.
            for (BasicSearchField f : fields) {
                if (!f.isComplex()) {

                        result.add (buildField(f));

                } else {
                    // A complex field has no data type and no operator here. It is only marked
                    // complex.
                    UiBasicSearchField uiBasicSearchField = new UiBasicSearchField(f.getAssetType(), f.getXpath(), f.getDisplayName(),null, null, UIFieldType.ASSET);
                    uiBasicSearchField.setComplex(true);
                    result.add(uiBasicSearchField);
                }
            }
        return result;
    }




        /**
         * Only non-complex fields reach this method, so setComplex below always receives false.
         */
        private UiBasicSearchField buildField(BasicSearchField f) throws BasicSearchFieldValidationException {

        // The type name is compared with case-sensitive equals, so a name such as "String" matches
        // no branch below and the whole request fails with the RuntimeException.
        String dataTypeStr =dtr.determineDataType(f.getXpath());
        BaseOperator operator = null;
        UIFieldDataType dataType = null;

        // Strings match by substring and dates by range, while all other known types use an exact
        // match.
        if (dataTypeStr.equals("string")) {
            operator = BaseOperator.CONTAINS;
            dataType = new StringDataType ();
        } else if (dataTypeStr.equals("boolean")) {
            operator = BaseOperator.EQUAL;
            dataType = new BooleanDataType();
        } else if (dataTypeStr.equals("integer")) {
            operator = BaseOperator.EQUAL;
            dataType = new IntegerDataType();
        } else if (dataTypeStr.equals("float")) {
            operator = BaseOperator.EQUAL;
            dataType = new FloatDataType();
        } else if (dataTypeStr.equals("date")) {
            operator = BaseOperator.BETWEEN;
            dataType = new DateDataType();
        }  else if (dataTypeStr.equals("time")) {
            operator = BaseOperator.EQUAL;
            dataType= new TimeDataType();
        }  else {
            // abort unless known
            throw new RuntimeException("Unexpected variable type " + f.getXpath());
        }


        // The client data type is looked up by the chosen data type's name. For example, an xpath
        // whose type name is "date" gets a DateDataType, whose name goes to UIDataType.fromValue,
        // and the BETWEEN operator.
        UiBasicSearchField uiBasicSearchField = new UiBasicSearchField(f.getAssetType(), f.getXpath(), f.getDisplayName(), UIDataType.fromValue(dataType.getName()), operator, UIFieldType.ASSET);
        uiBasicSearchField.setComplex(f.isComplex());
        return uiBasicSearchField;
    }

    public String getRelativePath() {
    return "service/content/titleService/ITitleBasicSearchFieldProvider";
  }

  /**
   * Uses the runtime class, so a subclass would report itself rather than this class.
   */
  public Class<?> getServiceImplementation() {
    return this.getClass();
  }
}
