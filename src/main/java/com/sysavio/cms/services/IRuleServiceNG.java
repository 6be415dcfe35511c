/*
 * Declares the JAX-RS contract and the OpenAPI documentation for the rule-set resource. The
 * contract covers creating, listing, fetching, deleting, reordering and upserting rule sets in XML
 * or JSON. Create and list sit on the collection path. The other four share the /{uuid} template
 * and are told apart only by HTTP method, so adding another verb-less operation there would clash
 * with them. Create, move and upsert each take the optional runBefore and runAfter query
 * parameters, which name a neighbouring rule set by UUID to fix the execution position. The
 * annotations on each method set routing, content negotiation, header defaults and the JSON
 * namespace mapping, while the implementing class supplies the behaviour.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.services.httpmethods.PATCH;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

@Path("v1/content/rules")
public interface IRuleServiceNG {

  @Path("")
  @POST
  @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Operation(
    summary = "Creates a Rule Set",
    description = "<p>The rule set can be created with a specific UUID.</p>"
      + "<ul><li>If no specific UUID is specified in the request body, the API generates a random UUID for the new rule set."
      + "</li><li>If a rule set with the specified UUID exists, an exception is thrown.</li></ul>"
      + "<p>And for normalization rule sets, users can specify the newly created normalization rule set is placed in the "
      + "execution order before or after the rule set with the specified UUID.</p>"
      + "<ul><li>If no query parameters is specified, the rule set will be placed at the end of order list.</li></ul>",
    tags = {"Rule Set"},
    responses = {
      @ApiResponse(
        responseCode = "200",
        description = "OK",
        content = {
          @Content(
            mediaType = MediaType.APPLICATION_XML,
            schema = @Schema(
              ref = "#/components/schemas/ruleSet"
            ),
            examples = @ExampleObject(
              name = "Sample XML Response",
              value = """
                <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
                <ruleSet ruleSetId="69">
                    <ruleName>NormalizationRuleTest</ruleName>
                    <version>0</version>
                    <package name="NORMALIZATION" packageId="2"/>
                    <uuid>3b2bbe1f-fc18-43b5-ae7d-7351f7af318e</uuid>
                    <runOnGlobal>true</runOnGlobal>
                    <events>
                        <event eventId="2"/>
                    </events>
                    <scheduleRule xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
                    <titleFilter titleFilterId="69">
                        <appliesToMasterTitles>false</appliesToMasterTitles>
                        <countIncluded>false</countIncluded>
                        <criteriaMode>MASTER</criteriaMode>
                        <rootNode xsi:type="expList" nodeId="42" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                            <nodes>
                                <node xsi:type="expValue" nodeId="43">
                                    <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                    <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                    <predicate xsi:type="predicateRightValue" predicateId="39">
                                        <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                        <dataType xsi:nil="true"/>
                                        <fieldLeft>contentClassName</fieldLeft>
                                        <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                        <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                        <ignoreCase>true</ignoreCase>
                                        <not>false</not>
                                        <operator>EQUAL</operator>
                                        <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                        <version>0</version>
                                        <value>Default</value>
                                    </predicate>
                                </node>
                            </nodes>
                            <operator>AND</operator>
                        </rootNode>
                    </titleFilter>
                    <rules>
                        <rule xsi:type="treStandardRule" ruleId="35" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                            <actions>
                                <action actionId="35">
                                    <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                    <method>com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)</method>
                                    <order xsi:nil="true"/>
                                    <params>
                                        <param valueId="41">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>sectionType</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value>PACKAGE/TITLE</value>
                                        </param>
                                        <param valueId="42">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>rootxpath</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                        <param valueId="43">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>xpath</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value>/Fields/AssetName</value>
                                        </param>
                                        <param valueId="44">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>forMatched</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value>false</value>
                                        </param>
                                        <param valueId="45">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>value</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value>test</value>
                                        </param>
                                        <param valueId="46">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>matchedItems</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                        <param valueId="47">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <name>title</name>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                    </params>
                                    <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                </action>
                            </actions>
                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                            <ruleType>STANDARD_RULE</ruleType>
                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                            <version>0</version>
                            <conditions xsi:type="expList" nodeId="44">
                                <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                <nodes>
                                    <node xsi:type="expValue" nodeId="45">
                                        <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                        <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                        <predicate xsi:type="predicateRightValue" predicateId="40">
                                            <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                            <dataType xsi:nil="true"/>
                                            <fieldLeft>contentClassName</fieldLeft>
                                            <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                            <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                            <ignoreCase>true</ignoreCase>
                                            <not>false</not>
                                            <operator>EQUAL</operator>
                                            <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                            <version>0</version>
                                            <value>Default</value>
                                        </predicate>
                                    </node>
                                </nodes>
                                <operator>AND</operator>
                            </conditions>
                        </rule>
                    </rules>
                    <sites/>
                    <enabled>true</enabled>
                    <isEmailNotify>false</isEmailNotify>
                    <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                    <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                    <order_>3</order_>
                    <batches>0</batches>
                    <jobLimit>0</jobLimit>
                    <currentBatch>0</currentBatch>
                    <packId>2</packId>
                    <uiUpdate>false</uiUpdate>
                    <ignoreInvalidSchedule>false</ignoreInvalidSchedule>
                </ruleSet>"""
            )
          ),
          @Content(
            mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(
              ref = "#/components/schemas/ruleSet"
            ),
            examples = @ExampleObject(
              name = "Sample JSON Response",
              value = """
                {
                    "ruleSet": {
                        "type": "treRuleSet",
                        "ruleSetId": 68,
                        "ruleName": "NormalizationRuleTest",
                        "version": 0,
                        "package": {
                            "packageId": 2,
                            "name": "NORMALIZATION"
                        },
                        "uuid": "8e4e3c5b-c4a3-4a0d-a713-a74b8072a7a9",
                        "runOnGlobal": true,
                        "events": [
                            {
                                "eventId": 2
                            }
                        ],
                        "titleFilter": {
                            "titleFilterId": 68,
                            "rootNode": {
                                "type": "expList",
                                "nodeId": 38,
                                "createDate": "2022-02-24T00:19:52",
                                "updateDate": "2022-02-24T00:19:52",
                                "operator": "AND",
                                "nodes": [
                                    {
                                        "type": "expValue",
                                        "nodeId": 39,
                                        "createDate": "2022-02-24T00:19:52",
                                        "updateDate": "2022-02-24T00:19:52",
                                        "predicate": {
                                            "type": "predicateRightValue",
                                            "predicateId": 37,
                                            "fieldLeft": "contentClassName",
                                            "fieldLeftSectionType": "PMM_TITLE",
                                            "fieldTypeLhs": "PMM_TITLE",
                                            "version": 0,
                                            "operator": "EQUAL",
                                            "createDate": "2022-02-24T00:19:52",
                                            "updateDate": "2022-02-24T00:19:52",
                                            "ignoreCase": true,
                                            "not": false,
                                            "value": [
                                                "Default"
                                            ]
                                        }
                                    }
                                ],
                                "empty": false
                            },
                            "countIncluded": false,
                            "criteriaMode": "MASTER",
                            "appliesToMasterTitles": false
                        },
                        "rules": [
                            {
                                "type": "treStandardRule",
                                "ruleId": 34,
                                "actions": [
                                    {
                                        "actionId": 34,
                                        "method": "com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)",
                                        "params": [
                                            {
                                                "valueId": 34,
                                                "name": "sectionType",
                                                "value": "PACKAGE/TITLE",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 35,
                                                "name": "rootxpath",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 36,
                                                "name": "xpath",
                                                "value": "/Fields/AssetName",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 37,
                                                "name": "forMatched",
                                                "value": "false",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 38,
                                                "name": "value",
                                                "value": "test",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 39,
                                                "name": "matchedItems",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 40,
                                                "name": "title",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            }
                                        ],
                                        "createDate": "2022-02-24T00:19:52",
                                        "updateDate": "2022-02-24T00:19:52"
                                    }
                                ],
                                "createDate": "2022-02-24T00:19:52",
                                "updateDate": "2022-02-24T00:19:52",
                                "version": 0,
                                "conditions": {
                                    "type": "expList",
                                    "nodeId": 40,
                                    "createDate": "2022-02-24T00:19:52",
                                    "updateDate": "2022-02-24T00:19:52",
                                    "operator": "AND",
                                    "nodes": [
                                        {
                                            "type": "expValue",
                                            "nodeId": 41,
                                            "createDate": "2022-02-24T00:19:52",
                                            "updateDate": "2022-02-24T00:19:52",
                                            "predicate": {
                                                "type": "predicateRightValue",
                                                "predicateId": 38,
                                                "fieldLeft": "contentClassName",
                                                "fieldLeftSectionType": "PMM_TITLE",
                                                "fieldTypeLhs": "PMM_TITLE",
                                                "version": 0,
                                                "operator": "EQUAL",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52",
                                                "ignoreCase": true,
                                                "not": false,
                                                "value": [
                                                    "Default"
                                                ]
                                            }
                                        }
                                    ],
                                    "empty": false
                                }
                            }
                        ],
                        "enabled": true,
                        "isEmailNotify": false,
                        "createDate": "2022-02-24T00:19:52",
                        "updateDate": "2022-02-24T00:19:52",
                        "order_": 2,
                        "batches": 0,
                        "jobLimit": 0,
                        "currentBatch": 0,
                        "packId": 2,
                        "uiUpdate": false,
                        "ignoreInvalidSchedule": false
                    }
                }"""
            )
          )
        }
      ),
      @ApiResponse(
        responseCode = "400",
        description = "Bad Request"
      ),
      @ApiResponse(
        responseCode = "401",
        description = "Unauthorized"
      ),
      @ApiResponse(
        responseCode = "409",
        description = "Conflict"
      ),
      @ApiResponse(
        responseCode = "500",
        description = "Internal Server Error"
      )
    },
    requestBody = @RequestBody(
      description = "The rule set to create",
      required = true,
      content = {
        @Content(
          mediaType = MediaType.APPLICATION_XML,
          schema = @Schema(
            ref = "#/components/schemas/ruleSet"
          ),
          examples = @ExampleObject(
            name = "Sample XML Request",
            summary = "Sample XML Request",
            value = """
              <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
              <ruleSet ruleSetId="263">
                  <ruleName>NormalizationRuleTest</ruleName>
                  <version>0</version>
                  <package name="NORMALIZATION"/>
                  <uuid>3b2bbe1f-fc18-43b5-ae7d-7351f7af318e</uuid>
                  <runOnGlobal>true</runOnGlobal>
                  <events>
                      <event eventId="2"/>
                  </events>
                  <scheduleRule xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
                  <titleFilter titleFilterId="317">
                      <appliesToMasterTitles>false</appliesToMasterTitles>
                      <countIncluded>false</countIncluded>
                      <criteriaMode>MASTER</criteriaMode>
                      <rootNode xsi:type="expList" nodeId="913" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                          <createDate xsi:nil="true"/>
                          <updateDate xsi:nil="true"/>
                          <nodes>
                              <node xsi:type="expValue" nodeId="914">
                                  <createDate xsi:nil="true"/>
                                  <updateDate xsi:nil="true"/>
                                  <predicate xsi:type="predicateRightValue" predicateId="496">
                                      <createDate xsi:nil="true"/>
                                      <dataType xsi:nil="true"/>
                                      <fieldLeft>contentClassName</fieldLeft>
                                      <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                      <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                      <ignoreCase>true</ignoreCase>
                                      <not>false</not>
                                      <operator>EQUAL</operator>
                                      <updateDate xsi:nil="true"/>
                                      <version>0</version>
                                      <value>Default</value>
                                  </predicate>
                              </node>
                          </nodes>
                          <operator>AND</operator>
                      </rootNode>
                  </titleFilter>
                  <rules>
                      <rule xsi:type="treStandardRule" ruleId="239" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                          <actions>
                              <action actionId="267">
                                  <createDate xsi:nil="true"/>
                                  <method>com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)</method>
                                  <order xsi:nil="true"/>
                                  <params>
                                      <param valueId="1458">
                                          <createDate xsi:nil="true"/>
                                          <name>sectionType</name>
                                          <updateDate xsi:nil="true"/>
                                          <value>PACKAGE/TITLE</value>
                                      </param>
                                      <param valueId="1459">
                                          <createDate xsi:nil="true"/>
                                          <name>rootxpath</name>
                                          <updateDate xsi:nil="true"/>
                                          <value xsi:nil="true"/>
                                      </param>
                                      <param valueId="1460">
                                          <createDate xsi:nil="true"/>
                                          <name>xpath</name>
                                          <updateDate xsi:nil="true"/>
                                          <value>/Fields/AssetName</value>
                                      </param>
                                      <param valueId="1461">
                                          <createDate xsi:nil="true"/>
                                          <name>forMatched</name>
                                          <updateDate xsi:nil="true"/>
                                          <value>false</value>
                                      </param>
                                      <param valueId="1462">
                                          <createDate xsi:nil="true"/>
                                          <name>value</name>
                                          <updateDate xsi:nil="true"/>
                                          <value>test</value>
                                      </param>
                                      <param valueId="1463">
                                          <createDate xsi:nil="true"/>
                                          <name>matchedItems</name>
                                          <updateDate xsi:nil="true"/>
                                          <value xsi:nil="true"/>
                                      </param>
                                      <param valueId="1464">
                                          <createDate xsi:nil="true"/>
                                          <name>title</name>
                                          <updateDate xsi:nil="true"/>
                                          <value xsi:nil="true"/>
                                      </param>
                                  </params>
                                  <updateDate xsi:nil="true"/>
                              </action>
                          </actions>
                          <ruleType>STANDARD_RULE</ruleType>
                          <version>0</version>
                          <conditions xsi:type="expList" nodeId="915">
                              <createDate xsi:nil="true"/>
                              <updateDate xsi:nil="true"/>
                              <nodes>
                                  <node xsi:type="expValue" nodeId="916">
                                      <createDate xsi:nil="true"/>
                                      <updateDate xsi:nil="true"/>
                                      <predicate xsi:type="predicateRightValue" predicateId="497">
                                          <createDate xsi:nil="true"/>
                                          <dataType xsi:nil="true"/>
                                          <fieldLeft>contentClassName</fieldLeft>
                                          <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                          <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                          <ignoreCase>true</ignoreCase>
                                          <not>false</not>
                                          <operator>EQUAL</operator>
                                          <updateDate xsi:nil="true"/>
                                          <version>0</version>
                                          <value>Default</value>
                                      </predicate>
                                  </node>
                              </nodes>
                              <operator>AND</operator>
                          </conditions>
                      </rule>
                  </rules>
                  <sites/>
                  <enabled>true</enabled>
                  <isEmailNotify>false</isEmailNotify>
                  <createDate>2022-02-23T00:55:36.387-08:00</createDate>
                  <updateDate>2022-02-23T00:55:36.387-08:00</updateDate>
                  <order_>1</order_>
                  <batches>0</batches>
                  <jobLimit>0</jobLimit>
                  <currentBatch>0</currentBatch>
                  <uiUpdate>true</uiUpdate>
                  <ignoreInvalidSchedule>false</ignoreInvalidSchedule>
              </ruleSet>"""
          )
        ),
        @Content(
          mediaType = MediaType.APPLICATION_JSON,
          schema = @Schema(
            ref = "#/components/schemas/ruleSet"
          ),
          examples = @ExampleObject(
            name = "Sample JSON Request",
            summary = "Sample JSON Request",
            value = """
              {
                  "ruleSet": {
                      "type": "treRuleSet",
                      "ruleName": "NormalizationRuleTest",
                      "version": 0,
                      "package": {
                          "name": "NORMALIZATION"
                      },
                      "runOnGlobal": true,
                      "events": [
                          {
                              "eventId": 2
                          }
                      ],
                      "titleFilter": {
                          "titleFilterId": 317,
                          "rootNode": {
                              "type": "expList",
                              "nodeId": 913,
                              "operator": "AND",
                              "nodes": [
                                  {
                                      "type": "expValue",
                                      "nodeId": 914,
                                      "predicate": {
                                          "type": "predicateRightValue",
                                          "predicateId": 496,
                                          "fieldLeft": "contentClassName",
                                          "fieldLeftSectionType": "PMM_TITLE",
                                          "fieldTypeLhs": "PMM_TITLE",
                                          "version": 0,
                                          "operator": "EQUAL",
                                          "ignoreCase": true,
                                          "not": false,
                                          "value": [
                                              "Default"
                                          ]
                                      }
                                  }
                              ],
                              "empty": false
                          },
                          "countIncluded": false,
                          "criteriaMode": "MASTER",
                          "appliesToMasterTitles": false
                      },
                      "rules": [
                          {
                              "type": "treStandardRule",
                              "ruleId": 239,
                              "actions": [
                                  {
                                      "actionId": 267,
                                      "method": "com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)",
                                      "params": [
                                          {
                                              "valueId": 1458,
                                              "name": "sectionType",
                                              "value": "PACKAGE/TITLE"
                                          },
                                          {
                                              "valueId": 1459,
                                              "name": "rootxpath"
                                          },
                                          {
                                              "valueId": 1460,
                                              "name": "xpath",
                                              "value": "/Fields/AssetName"
                                          },
                                          {
                                              "valueId": 1461,
                                              "name": "forMatched",
                                              "value": "false"
                                          },
                                          {
                                              "valueId": 1462,
                                              "name": "value",
                                              "value": "test"
                                          },
                                          {
                                              "valueId": 1463,
                                              "name": "matchedItems"
                                          },
                                          {
                                              "valueId": 1464,
                                              "name": "title"
                                          }
                                      ]
                                  }
                              ],
                              "version": 0,
                              "conditions": {
                                  "type": "expList",
                                  "nodeId": 915,
                                  "operator": "AND",
                                  "nodes": [
                                      {
                                          "type": "expValue",
                                          "nodeId": 916,
                                          "predicate": {
                                              "type": "predicateRightValue",
                                              "predicateId": 497,
                                              "fieldLeft": "contentClassName",
                                              "fieldLeftSectionType": "PMM_TITLE",
                                              "fieldTypeLhs": "PMM_TITLE",
                                              "version": 0,
                                              "operator": "EQUAL",
                                              "ignoreCase": true,
                                              "not": false,
                                              "value": [
                                                  "Default"
                                              ]
                                          }
                                      }
                                  ],
                                  "empty": false
                              }
                          }
                      ],
                      "enabled": true,
                      "isEmailNotify": false,
                      "createDate": "2022-02-23T00:55:36",
                      "updateDate": "2022-02-23T00:55:36",
                      "order_": 1,
                      "batches": 0,
                      "jobLimit": 0,
                      "currentBatch": 0,
                      "uiUpdate": true,
                      "ignoreInvalidSchedule": false
                  }
              }"""
          )
        )
      }
    )
  )
  @Mapped(
    namespaceMap = {@XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services")},
    attributesAsElements = "href"
  )
  public Response create(
    @Context HttpServletRequest request,
    @Parameter(ref = "#/components/parameters/RuleSet_Content-Type", hidden = true)
    @DefaultValue(MediaType.APPLICATION_JSON)
    @HeaderParam(HttpHeaders.CONTENT_TYPE)
    String contentType,
    @Parameter(ref = "#/components/parameters/RuleSet_runBefore")
    @QueryParam("runBefore")
    String runBefore,
    @Parameter(ref = "#/components/parameters/RuleSet_runAfter")
    @QueryParam("runAfter")
    String runAfter
  );

  /**
   * The GET with an empty path answers the collection URI, while the GET on "/{uuid}" answers
   * single items, so the two never compete. When their parameters are omitted, detail becomes
   * Summary, sort becomes id and order becomes DESC, and Accept falls back to JSON. package, q, md
   * and filter arrive as null when absent. The allowableValues lists only describe the parameters
   * in the generated OpenAPI output; nothing in these annotations rejects other values. UriInfo is
   * injected beside the servlet request, which gives the implementation the request URI, for
   * example to build the href shown in each listed entry.
   */
  @Path("")
  @GET
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Mapped(
    namespaceMap = {@XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services")},
    attributesAsElements = "href"
  )
  @Operation(
    summary = "Lists the Rule Sets that meet the query criteria",
    description = "If no query criteria is specified, all rule sets will be listed with summary detail.",
    tags = {"Rule Set"},
    responses = {
      @ApiResponse(
        responseCode = "200",
        description = "OK",
        content = {
          @Content(
            mediaType = MediaType.APPLICATION_XML,
            schema = @Schema(
              ref = "#/components/schemas/resourceList_v2"
            ),
            examples = @ExampleObject(
              name = "Sample XML Response(detail is Summary by default)",
              value = """
                <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
                <resourceList>
                    <ruleSet ruleSetId="1" href="https://10.116.53.157:8443/v1/content/rules/1">
                        <ruleName>Test-1</ruleName>
                        <package packageId="2" name="NORMALIZATION"/>
                        <uuid>13815693-9e87-4845-a63b-2f38f2e325ff</uuid>
                    </ruleSet>
                    <ruleSet ruleSetId="2" href="https://10.116.53.157:8443/v1/content/rules/2">
                        <ruleName>TestValidationRule</ruleName>
                        <package packageId="1" name="VALIDATION"/>
                        <uuid>473f6d06-d9f7-460b-bfab-5c5c38a6017b</uuid>
                    </ruleSet>
                </resourceList>"""
            )
          ),
          @Content(
            mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(
              ref = "#/components/schemas/resourceList_v2"
            ),
            examples = @ExampleObject(
              name = "Sample JSON Response(detail is Full)",
              value = """
                {
                  "resourceList": {
                    "ruleSet": [
                      {
                        "type": "treRuleSet",
                        "ruleSetId": 1,
                        "href": "https://10.116.53.157:8443/v1/content/rules/1",
                        "ruleName": "Test-1",
                        "version": 0,
                        "package": {
                          "packageId": 2,
                          "name": "NORMALIZATION"
                        },
                        "uuid": "13815693-9e87-4845-a63b-2f38f2e325ff",
                        "runOnGlobal": true,
                        "titleFilter": {
                          "titleFilterId": 1,
                          "countIncluded": false,
                          "criteriaMode": "MASTER",
                          "appliesToMasterTitles": false
                        },
                        "enabled": true,
                        "isEmailNotify": false,
                        "createDate": "2022-02-14T09:33:02",
                        "updateDate": "2022-02-14T09:33:02",
                        "order_": 0,
                        "batches": 0,
                        "jobLimit": 0,
                        "currentBatch": 0,
                        "packId": 2,
                        "uiUpdate": false,
                        "ignoreInvalidSchedule": false
                      },
                      {
                        "type": "treRuleSet",
                        "ruleSetId": 2,
                        "href": "https://10.116.53.157:8443/v1/content/rules/2",
                        "ruleName": "TestValidationRule",
                        "version": 0,
                        "package": {
                          "packageId": 1,
                          "name": "VALIDATION"
                        },
                        "uuid": "29f43556-d846-471f-b4e8-ae3beaa34f42",
                        "runOnGlobal": true,
                        "titleFilter": {
                          "titleFilterId": 2,
                          "rootNode": {
                            "type": "expList",
                            "nodeId": 5,
                            "operator": "AND",
                            "nodes": [
                              {
                                "type": "expValue",
                                "nodeId": 6,
                                "predicate": {
                                  "type": "predicateRightValue",
                                  "predicateId": 4,
                                  "fieldLeft": "contentClassName",
                                  "fieldLeftSectionType": "PMM_TITLE",
                                  "fieldTypeLhs": "PMM_TITLE",
                                  "version": 0,
                                  "operator": "EQUAL",
                                  "ignoreCase": true,
                                  "not": false,
                                  "value": [
                                    "Default"
                                  ]
                                }
                              }
                            ],
                            "empty": false
                          },
                          "countIncluded": false,
                          "criteriaMode": "MASTER",
                          "appliesToMasterTitles": false
                        },
                        "rules": [
                          {
                            "type": "treStandardRule",
                            "ruleId": 1,
                            "actions": [
                              {
                                "actionId": 1,
                                "method": "com.sysavio.marvin.actions.ValidationActions.raiseInfo(String)",
                                "params": [
                                  {
                                    "valueId": 1,
                                    "name": "message",
                                    "value": "content class default"
                                  }
                                ]
                              }
                            ],
                            "version": 0,
                            "conditions": {
                              "type": "expList",
                              "nodeId": 7,
                              "operator": "AND",
                              "nodes": [
                                {
                                  "type": "expValue",
                                  "nodeId": 8,
                                  "predicate": {
                                    "type": "predicateRightValue",
                                    "predicateId": 5,
                                    "fieldLeft": "contentClassName",
                                    "fieldLeftSectionType": "PMM_TITLE",
                                    "fieldTypeLhs": "PMM_TITLE",
                                    "version": 0,
                                    "operator": "EQUAL",
                                    "ignoreCase": true,
                                    "not": false,
                                    "value": [
                                      "Default"
                                    ]
                                  }
                                }
                              ],
                              "empty": false
                            }
                          }
                        ],
                        "enabled": true,
                        "isEmailNotify": false,
                        "createDate": "2022-02-23T08:43:45",
                        "updateDate": "2022-02-23T08:43:45",
                        "order_": 0,
                        "batches": 0,
                        "jobLimit": 0,
                        "currentBatch": 0,
                        "packId": 1,
                        "uiUpdate": false,
                        "ignoreInvalidSchedule": false
                      }
                    ]
                  }
                }"""
            )
          )
        }
      ),
      @ApiResponse(
        responseCode = "400",
        description = "Bad Request"
      ),
      @ApiResponse(
        responseCode = "401",
        description = "Unauthorized"
      ),
      @ApiResponse(
        responseCode = "500",
        description = "Internal Server Error"
      ),
      @ApiResponse(
        responseCode = "503",
        description = "Service Unavailable"
      )
    }
  )
  public Response list(
    @Context HttpServletRequest request,
    @Context UriInfo uriInfo,
    @Parameter(ref = "#/components/parameters/RuleSet_Accept", hidden = true)
    @DefaultValue(MediaType.APPLICATION_JSON)
    @HeaderParam(HttpHeaders.ACCEPT)
    String accept,
    @Parameter(
      description = "It indicates the name of package to which the rule sets belong. The API returns rule sets that belong to the specific package.",
      schema = @Schema(
        allowableValues = {
          "VALIDATION",
          "NORMALIZATION",
          "TARGETING",
          "PROCESSING",
          "PRIORITIZATION",
          "LICENSING"
        }
      )
    )
    @QueryParam("package")
    String packageName,
    @Parameter(
      description = """
	It is a string that consists of one or more keywords which are separated by space.<br/>\
	The API returns rule sets that contain the keywords.""",
      example = "word1 word2"
    )
    @QueryParam("q")
    String query,
    @Parameter(
      description = """
	<p>It specifies the metadata fields that are used in the rule sets.</p>\
	<p>The API returns rule sets that use the metadata fields.</p>\
	<p>Instead of specifying a full ECMF field path ,one of the following aliases can be used:</p>\
	<p><code>licenseStart</code>=/ECMFSpec/Package/Title/Fields/Rights/LicensingWindowStart</p>\
	<p><code>licenseEnd</code>=/ECMFSpec/Package/Title/Fields/Rights/LicensingWindowEnd</p>\
	<p><code>titleName</code>=/ECMFSpec/Package/Title/Fields/Title/ShortTitle/Value</p>\
	<p><code>versionMinor</code>=/ECMFSpec/Package/Fields/Version/Minor</p>\
	<p><code>versionMajor</code>=/ECMFSpec/Package/Fields/Version/Major</p>\
	<p><code>providerName</code>=/ECMFSpec/Package/Fields/ProviderInfo/Name</p>\
	<p><code>category</code>=/ECMFSpec/Package/Title/Fields/Categories/Category/Text</p>""",
      example = "/ECMFSpec/PACKAGE/TITLE/Fields/AssetName"
    )
    @QueryParam("md")
    String metadataFields,
    @Parameter(
      description = "Returns rule sets that match the filter. Currently, it is only used for specifying the rule status. If filter is not specified, both enabled and disabled rules are returned.",
      schema = @Schema(
        allowableValues = {"enable:EQUALS:true", "enable:EQUALS:false"}
      )
    )
    @QueryParam("filter")
    String filter,
    @Parameter(
      description = "Indicates the level of details to be included in the returned rule sets. If Summary is specified, only rule set name, package, and uuid are returned.",
      schema = @Schema(
        allowableValues = {"Full", "Summary"}
      )
    )
    @DefaultValue("Summary")
    @QueryParam("detail")
    String detail,
    @Parameter(
      description = "Rule Sets are listed with the specified column. This parameter does not apply to Normalization or MSO Override Rule Sets since those rule sets are always in the same order as displayed in GUI.",
      schema = @Schema(
        allowableValues = {"id", "status", "ruleSetName", "updateDate", "uuid"}
      )
    )
    @DefaultValue("id")
    @QueryParam("sort")
    String sort,
    @Parameter(
      description = "Sort field used to order the Rule Sets. This parameter does not apply to Normalization or MSO Override Rule Sets.",
      schema = @Schema(
        allowableValues = {"ASC", "DESC"}
      )
    )
    @DefaultValue("DESC")
    @QueryParam("order")
    String order
  );

  @Path("/{uuid}")
  @GET
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Mapped(
    namespaceMap = {@XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services")},
    attributesAsElements = "href"
  )
  @Operation(
    summary = "Gets a Rule Set by UUID",
    tags = {"Rule Set"},
    responses = {
      @ApiResponse(
        responseCode = "200",
        description = "OK",
        content = {
          @Content(
            mediaType = MediaType.APPLICATION_XML,
            schema = @Schema(
              ref = "#/components/schemas/ruleSet"
            ),
            examples = @ExampleObject(
              name = "Sample XML Response",
              value = """
                <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
                <ruleSet ruleSetId="68">
                    <ruleName>NormalizationRuleTest</ruleName>
                    <version>0</version>
                    <package name="NORMALIZATION"/>
                    <uuid>8e4e3c5b-c4a3-4a0d-a713-a74b8072a7a9</uuid>
                    <runOnGlobal>true</runOnGlobal>
                    <events>
                        <event eventId="2"/>
                    </events>
                    <scheduleRule xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
                    <titleFilter titleFilterId="68">
                        <appliesToMasterTitles>false</appliesToMasterTitles>
                        <countIncluded>false</countIncluded>
                        <criteriaMode>MASTER</criteriaMode>
                        <rootNode xsi:type="expList" nodeId="38" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                            <createDate>2022-02-24T00:19:52.300-08:00</createDate>
                            <updateDate>2022-02-24T00:19:52.300-08:00</updateDate>
                            <nodes>
                                <node xsi:type="expValue" nodeId="39">
                                    <createDate>2022-02-24T00:19:52.300-08:00</createDate>
                                    <updateDate>2022-02-24T00:19:52.300-08:00</updateDate>
                                    <predicate xsi:type="predicateRightValue" predicateId="37">
                                        <createDate>2022-02-24T00:19:52.300-08:00</createDate>
                                        <dataType xsi:nil="true"/>
                                        <fieldLeft>contentClassName</fieldLeft>
                                        <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                        <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                        <ignoreCase>true</ignoreCase>
                                        <not>false</not>
                                        <operator>EQUAL</operator>
                                        <updateDate>2022-02-24T00:19:52.300-08:00</updateDate>
                                        <version>0</version>
                                        <value>Default</value>
                                    </predicate>
                                </node>
                            </nodes>
                            <operator>AND</operator>
                        </rootNode>
                    </titleFilter>
                    <rules>
                        <rule xsi:type="treStandardRule" ruleId="34" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                            <actions>
                                <action actionId="34">
                                    <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                    <method>com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)</method>
                                    <order xsi:nil="true"/>
                                    <params>
                                        <param valueId="34">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>sectionType</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value>PACKAGE/TITLE</value>
                                        </param>
                                        <param valueId="35">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>rootxpath</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                        <param valueId="36">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>xpath</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value>/Fields/AssetName</value>
                                        </param>
                                        <param valueId="37">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>forMatched</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value>false</value>
                                        </param>
                                        <param valueId="38">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>value</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value>test</value>
                                        </param>
                                        <param valueId="39">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>matchedItems</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                        <param valueId="40">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <name>title</name>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                    </params>
                                    <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                </action>
                            </actions>
                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                            <ruleType>STANDARD_RULE</ruleType>
                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                            <version>0</version>
                            <conditions xsi:type="expList" nodeId="40">
                                <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                <nodes>
                                    <node xsi:type="expValue" nodeId="41">
                                        <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                        <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                        <predicate xsi:type="predicateRightValue" predicateId="38">
                                            <createDate>2022-02-24T00:19:52.301-08:00</createDate>
                                            <dataType xsi:nil="true"/>
                                            <fieldLeft>contentClassName</fieldLeft>
                                            <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                            <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                            <ignoreCase>true</ignoreCase>
                                            <not>false</not>
                                            <operator>EQUAL</operator>
                                            <updateDate>2022-02-24T00:19:52.301-08:00</updateDate>
                                            <version>0</version>
                                            <value>Default</value>
                                        </predicate>
                                    </node>
                                </nodes>
                                <operator>AND</operator>
                            </conditions>
                        </rule>
                    </rules>
                    <sites/>
                    <enabled>true</enabled>
                    <isEmailNotify>false</isEmailNotify>
                    <createDate>2022-02-24T00:19:52.300-08:00</createDate>
                    <updateDate>2022-02-24T00:19:52.300-08:00</updateDate>
                    <order_>2</order_>
                    <batches>0</batches>
                    <jobLimit>0</jobLimit>
                    <currentBatch>0</currentBatch>
                    <packId>2</packId>
                    <uiUpdate>false</uiUpdate>
                    <ignoreInvalidSchedule>false</ignoreInvalidSchedule>
                </ruleSet>"""
            )
          ),
          @Content(
            mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(
              ref = "#/components/schemas/ruleSet"
            ),
            examples = @ExampleObject(
              name = "Sample JSON Response",
              value = """
                {
                    "ruleSet": {
                        "type": "treRuleSet",
                        "ruleSetId": 68,
                        "ruleName": "NormalizationRuleTest",
                        "version": 0,
                        "package": {
                            "name": "NORMALIZATION"
                        },
                        "uuid": "8e4e3c5b-c4a3-4a0d-a713-a74b8072a7a9",
                        "runOnGlobal": true,
                        "events": [
                            {
                                "eventId": 2
                            }
                        ],
                        "titleFilter": {
                            "titleFilterId": 68,
                            "rootNode": {
                                "type": "expList",
                                "nodeId": 38,
                                "createDate": "2022-02-24T00:19:52",
                                "updateDate": "2022-02-24T00:19:52",
                                "operator": "AND",
                                "nodes": [
                                    {
                                        "type": "expValue",
                                        "nodeId": 39,
                                        "createDate": "2022-02-24T00:19:52",
                                        "updateDate": "2022-02-24T00:19:52",
                                        "predicate": {
                                            "type": "predicateRightValue",
                                            "predicateId": 37,
                                            "fieldLeft": "contentClassName",
                                            "fieldLeftSectionType": "PMM_TITLE",
                                            "fieldTypeLhs": "PMM_TITLE",
                                            "version": 0,
                                            "operator": "EQUAL",
                                            "createDate": "2022-02-24T00:19:52",
                                            "updateDate": "2022-02-24T00:19:52",
                                            "ignoreCase": true,
                                            "not": false,
                                            "value": [
                                                "Default"
                                            ]
                                        }
                                    }
                                ],
                                "empty": false
                            },
                            "countIncluded": false,
                            "criteriaMode": "MASTER",
                            "appliesToMasterTitles": false
                        },
                        "rules": [
                            {
                                "type": "treStandardRule",
                                "ruleId": 34,
                                "actions": [
                                    {
                                        "actionId": 34,
                                        "method": "com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)",
                                        "params": [
                                            {
                                                "valueId": 34,
                                                "name": "sectionType",
                                                "value": "PACKAGE/TITLE",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 35,
                                                "name": "rootxpath",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 36,
                                                "name": "xpath",
                                                "value": "/Fields/AssetName",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 37,
                                                "name": "forMatched",
                                                "value": "false",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 38,
                                                "name": "value",
                                                "value": "test",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 39,
                                                "name": "matchedItems",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            },
                                            {
                                                "valueId": 40,
                                                "name": "title",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52"
                                            }
                                        ],
                                        "createDate": "2022-02-24T00:19:52",
                                        "updateDate": "2022-02-24T00:19:52"
                                    }
                                ],
                                "createDate": "2022-02-24T00:19:52",
                                "updateDate": "2022-02-24T00:19:52",
                                "version": 0,
                                "conditions": {
                                    "type": "expList",
                                    "nodeId": 40,
                                    "createDate": "2022-02-24T00:19:52",
                                    "updateDate": "2022-02-24T00:19:52",
                                    "operator": "AND",
                                    "nodes": [
                                        {
                                            "type": "expValue",
                                            "nodeId": 41,
                                            "createDate": "2022-02-24T00:19:52",
                                            "updateDate": "2022-02-24T00:19:52",
                                            "predicate": {
                                                "type": "predicateRightValue",
                                                "predicateId": 38,
                                                "fieldLeft": "contentClassName",
                                                "fieldLeftSectionType": "PMM_TITLE",
                                                "fieldTypeLhs": "PMM_TITLE",
                                                "version": 0,
                                                "operator": "EQUAL",
                                                "createDate": "2022-02-24T00:19:52",
                                                "updateDate": "2022-02-24T00:19:52",
                                                "ignoreCase": true,
                                                "not": false,
                                                "value": [
                                                    "Default"
                                                ]
                                            }
                                        }
                                    ],
                                    "empty": false
                                }
                            }
                        ],
                        "enabled": true,
                        "isEmailNotify": false,
                        "createDate": "2022-02-24T00:19:52",
                        "updateDate": "2022-02-24T00:19:52",
                        "order_": 2,
                        "batches": 0,
                        "jobLimit": 0,
                        "currentBatch": 0,
                        "packId": 2,
                        "uiUpdate": false,
                        "ignoreInvalidSchedule": false
                    }
                }"""
            )
          )
        }
      ),
      @ApiResponse(
        responseCode = "400",
        description = "Bad Request"
      ),
      @ApiResponse(
        responseCode = "401",
        description = "Unauthorized"
      ),
      @ApiResponse(
        responseCode = "404",
        description = "Not Found"
      ),
      @ApiResponse(
        responseCode = "500",
        description = "Internal Server Error"
      )
    }
  )
  public Response get(
    @Context HttpServletRequest request,
    @Parameter(ref = "#/components/parameters/RuleSet_Accept", hidden = true)
    @HeaderParam(HttpHeaders.ACCEPT)
    String accept,
    @Parameter(ref = "#/components/parameters/RuleSet_uuid")
    @PathParam("uuid")
    String uuid
  );

  @Path("/{uuid}")
  @DELETE
  @Operation(
    summary = "Deletes a Rule Set by UUID",
    tags = {"Rule Set"},
    responses = {
      @ApiResponse(
        responseCode = "200",
        description = "OK"
      ),
      @ApiResponse(
        responseCode = "400",
        description = "Bad Request"
      ),
      @ApiResponse(
        responseCode = "401",
        description = "Unauthorized"
      ),
      @ApiResponse(
        responseCode = "404",
        description = "Not Found"
      ),
      @ApiResponse(
        responseCode = "500",
        description = "Internal Server Error"
      )
    }
  )
  public Response deleteRuleSetByUuid(
    @Context HttpServletRequest request,
    @Parameter(ref = "#/components/parameters/RuleSet_uuid")
    @PathParam("uuid")
    String uuid
  );

  @Path("/{uuid}")
  @PATCH
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Mapped(
    namespaceMap = {@XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services")}
  )
  @Operation(
    summary = "Moves one Normalization Rule Set before or after the other one",
    description = "<p><strong>Note</strong>: This API is only applicable to Normalization Rule Sets.</p>"
      + "<p>Exception will be thrown if <code>runBefore</code> and <code>runAfter</code> are "
      + "both provided, or either of them are absent.</p>",
    tags = {"Rule Set"},
    responses = {
      @ApiResponse(
        responseCode = "200",
        description = "OK"
      ),
      @ApiResponse(
        responseCode = "400",
        description = "Bad Request"
      ),
      @ApiResponse(
        responseCode = "401",
        description = "Unauthorized"
      ),
      @ApiResponse(
        responseCode = "404",
        description = "Not Found"
      ),
      @ApiResponse(
        responseCode = "500",
        description = "Internal Server Error"
      )
    }
  )

  public Response move(
    @Context HttpServletRequest request,
    @Parameter(ref = "#/components/parameters/RuleSet_uuid")
    @PathParam("uuid")
    String uuid,
    @Parameter(ref = "#/components/parameters/RuleSet_runBefore")
    @QueryParam("runBefore")
    String runBefore,
    @Parameter(ref = "#/components/parameters/RuleSet_runAfter")
    @QueryParam("runAfter")
    String runAfter
  );

  /**
   * PUT on "/{uuid}" serves as both insert and update, so the response list has no 404 or 409: a
   * missing UUID leads to creation, not an error. As in create, no body parameter is bound, so the
   * rule set is read from the servlet request in the format given by contentType, which defaults
   * to JSON when the header is absent. The path uuid arrives separately from any uuid inside that
   * body, and the operation description requires the two to be consistent. runBefore and runAfter
   * are optional and null when not supplied.
   */
  @Path("/{uuid}")
  @PUT
  @Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
  @Mapped(
    namespaceMap = {@XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services")},
    attributesAsElements = "href"
  )
  @Operation(
    summary = "Updates or Creates a Rule Set",
    description = "If a rule with the specified UUID does not exist, the rule set will be inserted (created); otherwise, the original rule set will be updated.<br/>"
      + "<strong>Note</strong>: The uuid in the Request body must be consistent with the uuid in the request URI.<br/>"
      + "</br>And for normalization rule sets, users can create/update the rule and place it in the execution order before or after the rule set with the specified UUID.<br/>"
      + "If the UUID doesn't exist and no query parameters are provided, the rule set will be created and placed at the end of order list.",
    tags = {"Rule Set"},
    responses = {
      @ApiResponse(
        responseCode = "200",
        description = "OK",
        content = {
          @Content(
            mediaType = MediaType.APPLICATION_XML,
            schema = @Schema(
              ref = "#/components/schemas/ruleSet"
            ),
            examples = @ExampleObject(
              name = "Sample XML Response",
              value = """
                <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
                <ruleSet ruleSetId="69">
                    <ruleName>NormalizationRuleTest-update</ruleName>
                    <version>0</version>
                    <package name="NORMALIZATION" packageId="2"/>
                    <uuid>3b2bbe1f-fc18-43b5-ae7d-7351f7af318e</uuid>
                    <runOnGlobal>true</runOnGlobal>
                    <events>
                        <event eventId="2">
                            <name>UIUPDATED</name>
                        </event>
                    </events>
                    <scheduleRule xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
                    <titleFilter>
                        <appliesToMasterTitles>false</appliesToMasterTitles>
                        <countIncluded>false</countIncluded>
                        <criteriaMode>MASTER</criteriaMode>
                        <rootNode xsi:type="expList" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                            <nodes>
                                <node xsi:type="expValue">
                                    <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                    <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                    <predicate xsi:type="predicateRightValue">
                                        <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                        <dataType xsi:nil="true"/>
                                        <fieldLeft>contentClassName</fieldLeft>
                                        <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                        <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                        <ignoreCase>true</ignoreCase>
                                        <not>false</not>
                                        <operator>EQUAL</operator>
                                        <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                        <version>0</version>
                                        <value>Default</value>
                                    </predicate>
                                </node>
                            </nodes>
                            <operator>AND</operator>
                        </rootNode>
                    </titleFilter>
                    <rules>
                        <rule xsi:type="treStandardRule" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                            <actions>
                                <action>
                                    <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                    <method>com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)</method>
                                    <order xsi:nil="true"/>
                                    <params>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>sectionType</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value>PACKAGE/TITLE</value>
                                        </param>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>rootxpath</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>xpath</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value>/Fields/AssetName</value>
                                        </param>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>forMatched</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value>false</value>
                                        </param>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>value</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value>test</value>
                                        </param>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>matchedItems</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                        <param>
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <name>title</name>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <value xsi:nil="true"/>
                                        </param>
                                    </params>
                                    <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                </action>
                            </actions>
                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                            <ruleType>STANDARD_RULE</ruleType>
                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                            <version>0</version>
                            <conditions xsi:type="expList">
                                <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                <nodes>
                                    <node xsi:type="expValue">
                                        <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                        <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                        <predicate xsi:type="predicateRightValue">
                                            <createDate>2022-02-24T04:06:06.442-08:00</createDate>
                                            <dataType xsi:nil="true"/>
                                            <fieldLeft>contentClassName</fieldLeft>
                                            <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                            <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                            <ignoreCase>true</ignoreCase>
                                            <not>false</not>
                                            <operator>EQUAL</operator>
                                            <updateDate>2022-02-24T04:06:06.442-08:00</updateDate>
                                            <version>0</version>
                                            <value>Default</value>
                                        </predicate>
                                    </node>
                                </nodes>
                                <operator>AND</operator>
                            </conditions>
                        </rule>
                    </rules>
                    <sites/>
                    <enabled>true</enabled>
                    <isEmailNotify>false</isEmailNotify>
                    <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                    <updateDate>2022-02-24T04:06:06.435-08:00</updateDate>
                    <order_>3</order_>
                    <batches>0</batches>
                    <jobLimit>0</jobLimit>
                    <currentBatch>0</currentBatch>
                    <packId>2</packId>
                    <uiUpdate>false</uiUpdate>
                    <ignoreInvalidSchedule>false</ignoreInvalidSchedule>
                </ruleSet>"""
            )
          ),
          @Content(
            mediaType = MediaType.APPLICATION_JSON,
            schema = @Schema(
              ref = "#/components/schemas/ruleSet"
            ),
            examples = @ExampleObject(
              name = "Sample JSON Response",
              value = """
                {
                    "ruleSet": {
                        "type": "treRuleSet",
                        "ruleSetId": 68,
                        "ruleName": "NormalizationRuleTest-update",
                        "version": 0,
                        "package": {
                            "packageId": 2,
                            "name": "NORMALIZATION"
                        },
                        "uuid": "8e4e3c5b-c4a3-4a0d-a713-a74b8072a7a9",
                        "runOnGlobal": true,
                        "events": [
                            {
                                "eventId": 2,
                                "name": "UIUPDATED"
                            }
                        ],
                        "titleFilter": {
                            "rootNode": {
                                "type": "expList",
                                "createDate": "2022-02-24T04:09:14",
                                "updateDate": "2022-02-24T04:09:14",
                                "operator": "AND",
                                "nodes": [
                                    {
                                        "type": "expValue",
                                        "createDate": "2022-02-24T04:09:14",
                                        "updateDate": "2022-02-24T04:09:14",
                                        "predicate": {
                                            "type": "predicateRightValue",
                                            "fieldLeft": "contentClassName",
                                            "fieldLeftSectionType": "PMM_TITLE",
                                            "fieldTypeLhs": "PMM_TITLE",
                                            "version": 0,
                                            "operator": "EQUAL",
                                            "createDate": "2022-02-24T04:09:14",
                                            "updateDate": "2022-02-24T04:09:14",
                                            "ignoreCase": true,
                                            "not": false,
                                            "value": [
                                                "Default"
                                            ]
                                        }
                                    }
                                ],
                                "empty": false
                            },
                            "countIncluded": false,
                            "criteriaMode": "MASTER",
                            "appliesToMasterTitles": false
                        },
                        "rules": [
                            {
                                "type": "treStandardRule",
                                "actions": [
                                    {
                                        "method": "com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)",
                                        "params": [
                                            {
                                                "name": "sectionType",
                                                "value": "PACKAGE/TITLE",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            },
                                            {
                                                "name": "rootxpath",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            },
                                            {
                                                "name": "xpath",
                                                "value": "/Fields/AssetName",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            },
                                            {
                                                "name": "forMatched",
                                                "value": "false",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            },
                                            {
                                                "name": "value",
                                                "value": "test",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            },
                                            {
                                                "name": "matchedItems",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            },
                                            {
                                                "name": "title",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14"
                                            }
                                        ],
                                        "createDate": "2022-02-24T04:09:14",
                                        "updateDate": "2022-02-24T04:09:14"
                                    }
                                ],
                                "createDate": "2022-02-24T04:09:14",
                                "updateDate": "2022-02-24T04:09:14",
                                "version": 0,
                                "conditions": {
                                    "type": "expList",
                                    "createDate": "2022-02-24T04:09:14",
                                    "updateDate": "2022-02-24T04:09:14",
                                    "operator": "AND",
                                    "nodes": [
                                        {
                                            "type": "expValue",
                                            "createDate": "2022-02-24T04:09:14",
                                            "updateDate": "2022-02-24T04:09:14",
                                            "predicate": {
                                                "type": "predicateRightValue",
                                                "fieldLeft": "contentClassName",
                                                "fieldLeftSectionType": "PMM_TITLE",
                                                "fieldTypeLhs": "PMM_TITLE",
                                                "version": 0,
                                                "operator": "EQUAL",
                                                "createDate": "2022-02-24T04:09:14",
                                                "updateDate": "2022-02-24T04:09:14",
                                                "ignoreCase": true,
                                                "not": false,
                                                "value": [
                                                    "Default"
                                                ]
                                            }
                                        }
                                    ],
                                    "empty": false
                                }
                            }
                        ],
                        "enabled": true,
                        "isEmailNotify": false,
                        "createDate": "2022-02-24T00:19:52",
                        "updateDate": "2022-02-24T04:09:14",
                        "order_": 0,
                        "batches": 0,
                        "jobLimit": 0,
                        "currentBatch": 0,
                        "packId": 2,
                        "uiUpdate": false,
                        "ignoreInvalidSchedule": false
                    }
                }"""
            )
          )
        }
      ),
      @ApiResponse(
        responseCode = "400",
        description = "Bad Request"
      ),
      @ApiResponse(
        responseCode = "401",
        description = "Unauthorized"
      ),
      @ApiResponse(
        responseCode = "500",
        description = "Internal Server Error"
      )
    },
    requestBody = @RequestBody(
      description = "The rule set with the specific UUID to upsert.",
      required = true,
      content = {
        @Content(
          mediaType = MediaType.APPLICATION_XML,
          schema = @Schema(
            ref = "#/components/schemas/ruleSet"
          ),
          examples = @ExampleObject(
            name = "Sample XML Request",
            summary = "Sample XML Request",
            value = """
              <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
              <ruleSet ruleSetId="69">
                  <ruleName>NormalizationRuleTest-update</ruleName>
                  <version>0</version>
                  <package name="NORMALIZATION" packageId="2"/>
                  <uuid>3b2bbe1f-fc18-43b5-ae7d-7351f7af318e</uuid>
                  <runOnGlobal>true</runOnGlobal>
                  <events>
                      <event eventId="2"/>
                  </events>
                  <scheduleRule xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
                  <titleFilter titleFilterId="69">
                      <appliesToMasterTitles>false</appliesToMasterTitles>
                      <countIncluded>false</countIncluded>
                      <criteriaMode>MASTER</criteriaMode>
                      <rootNode xsi:type="expList" nodeId="42" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                          <nodes>
                              <node xsi:type="expValue" nodeId="43">
                                  <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                  <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                  <predicate xsi:type="predicateRightValue" predicateId="39">
                                      <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                      <dataType xsi:nil="true"/>
                                      <fieldLeft>contentClassName</fieldLeft>
                                      <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                      <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                      <ignoreCase>true</ignoreCase>
                                      <not>false</not>
                                      <operator>EQUAL</operator>
                                      <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                      <version>0</version>
                                      <value>Default</value>
                                  </predicate>
                              </node>
                          </nodes>
                          <operator>AND</operator>
                      </rootNode>
                  </titleFilter>
                  <rules>
                      <rule xsi:type="treStandardRule" ruleId="35" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                          <actions>
                              <action actionId="35">
                                  <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                  <method>com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)</method>
                                  <order xsi:nil="true"/>
                                  <params>
                                      <param valueId="41">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>sectionType</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value>PACKAGE/TITLE</value>
                                      </param>
                                      <param valueId="42">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>rootxpath</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value xsi:nil="true"/>
                                      </param>
                                      <param valueId="43">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>xpath</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value>/Fields/AssetName</value>
                                      </param>
                                      <param valueId="44">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>forMatched</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value>false</value>
                                      </param>
                                      <param valueId="45">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>value</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value>test</value>
                                      </param>
                                      <param valueId="46">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>matchedItems</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value xsi:nil="true"/>
                                      </param>
                                      <param valueId="47">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <name>title</name>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <value xsi:nil="true"/>
                                      </param>
                                  </params>
                                  <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                              </action>
                          </actions>
                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                          <ruleType>STANDARD_RULE</ruleType>
                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                          <version>0</version>
                          <conditions xsi:type="expList" nodeId="44">
                              <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                              <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                              <nodes>
                                  <node xsi:type="expValue" nodeId="45">
                                      <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                      <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                      <predicate xsi:type="predicateRightValue" predicateId="40">
                                          <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                                          <dataType xsi:nil="true"/>
                                          <fieldLeft>contentClassName</fieldLeft>
                                          <fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType>
                                          <fieldTypeLhs>PMM_TITLE</fieldTypeLhs>
                                          <ignoreCase>true</ignoreCase>
                                          <not>false</not>
                                          <operator>EQUAL</operator>
                                          <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                                          <version>0</version>
                                          <value>Default</value>
                                      </predicate>
                                  </node>
                              </nodes>
                              <operator>AND</operator>
                          </conditions>
                      </rule>
                  </rules>
                  <sites/>
                  <enabled>true</enabled>
                  <isEmailNotify>false</isEmailNotify>
                  <createDate>2022-02-24T00:24:23.763-08:00</createDate>
                  <updateDate>2022-02-24T00:24:23.763-08:00</updateDate>
                  <order_>3</order_>
                  <batches>0</batches>
                  <jobLimit>0</jobLimit>
                  <currentBatch>0</currentBatch>
                  <packId>2</packId>
                  <uiUpdate>false</uiUpdate>
                  <ignoreInvalidSchedule>false</ignoreInvalidSchedule>
              </ruleSet>"""
          )
        ),
        @Content(
          mediaType = MediaType.APPLICATION_JSON,
          schema = @Schema(
            ref = "#/components/schemas/ruleSet"
          ),
          examples = @ExampleObject(
            name = "Sample JSON Request",
            summary = "Sample JSON Request",
            value = """
              {
                  "ruleSet": {
                      "type": "treRuleSet",
                      "ruleSetId": 68,
                      "ruleName": "NormalizationRuleTest-update",
                      "version": 0,
                      "package": {
                          "packageId": 2,
                          "name": "NORMALIZATION"
                      },
                      "uuid": "8e4e3c5b-c4a3-4a0d-a713-a74b8072a7a9",
                      "runOnGlobal": true,
                      "events": [
                          {
                              "eventId": 2
                          }
                      ],
                      "titleFilter": {
                          "titleFilterId": 68,
                          "rootNode": {
                              "type": "expList",
                              "nodeId": 38,
                              "createDate": "2022-02-24T00:19:52",
                              "updateDate": "2022-02-24T00:19:52",
                              "operator": "AND",
                              "nodes": [
                                  {
                                      "type": "expValue",
                                      "nodeId": 39,
                                      "createDate": "2022-02-24T00:19:52",
                                      "updateDate": "2022-02-24T00:19:52",
                                      "predicate": {
                                          "type": "predicateRightValue",
                                          "predicateId": 37,
                                          "fieldLeft": "contentClassName",
                                          "fieldLeftSectionType": "PMM_TITLE",
                                          "fieldTypeLhs": "PMM_TITLE",
                                          "version": 0,
                                          "operator": "EQUAL",
                                          "createDate": "2022-02-24T00:19:52",
                                          "updateDate": "2022-02-24T00:19:52",
                                          "ignoreCase": true,
                                          "not": false,
                                          "value": [
                                              "Default"
                                          ]
                                      }
                                  }
                              ],
                              "empty": false
                          },
                          "countIncluded": false,
                          "criteriaMode": "MASTER",
                          "appliesToMasterTitles": false
                      },
                      "rules": [
                          {
                              "type": "treStandardRule",
                              "ruleId": 34,
                              "actions": [
                                  {
                                      "actionId": 34,
                                      "method": "com.sysavio.marvin.actions.NormalizationActions.append(String, String, String, Boolean, String, EvaluatorResults, Title)",
                                      "params": [
                                          {
                                              "valueId": 34,
                                              "name": "sectionType",
                                              "value": "PACKAGE/TITLE",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          },
                                          {
                                              "valueId": 35,
                                              "name": "rootxpath",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          },
                                          {
                                              "valueId": 36,
                                              "name": "xpath",
                                              "value": "/Fields/AssetName",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          },
                                          {
                                              "valueId": 37,
                                              "name": "forMatched",
                                              "value": "false",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          },
                                          {
                                              "valueId": 38,
                                              "name": "value",
                                              "value": "test",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          },
                                          {
                                              "valueId": 39,
                                              "name": "matchedItems",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          },
                                          {
                                              "valueId": 40,
                                              "name": "title",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52"
                                          }
                                      ],
                                      "createDate": "2022-02-24T00:19:52",
                                      "updateDate": "2022-02-24T00:19:52"
                                  }
                              ],
                              "createDate": "2022-02-24T00:19:52",
                              "updateDate": "2022-02-24T00:19:52",
                              "version": 0,
                              "conditions": {
                                  "type": "expList",
                                  "nodeId": 40,
                                  "createDate": "2022-02-24T00:19:52",
                                  "updateDate": "2022-02-24T00:19:52",
                                  "operator": "AND",
                                  "nodes": [
                                      {
                                          "type": "expValue",
                                          "nodeId": 41,
                                          "createDate": "2022-02-24T00:19:52",
                                          "updateDate": "2022-02-24T00:19:52",
                                          "predicate": {
                                              "type": "predicateRightValue",
                                              "predicateId": 38,
                                              "fieldLeft": "contentClassName",
                                              "fieldLeftSectionType": "PMM_TITLE",
                                              "fieldTypeLhs": "PMM_TITLE",
                                              "version": 0,
                                              "operator": "EQUAL",
                                              "createDate": "2022-02-24T00:19:52",
                                              "updateDate": "2022-02-24T00:19:52",
                                              "ignoreCase": true,
                                              "not": false,
                                              "value": [
                                                  "Default"
                                              ]
                                          }
                                      }
                                  ],
                                  "empty": false
                              }
                          }
                      ],
                      "enabled": true,
                      "isEmailNotify": false,
                      "createDate": "2022-02-24T00:19:52",
                      "updateDate": "2022-02-24T00:19:52",
                      "order_": 2,
                      "batches": 0,
                      "jobLimit": 0,
                      "currentBatch": 0,
                      "packId": 2,
                      "uiUpdate": false,
                      "ignoreInvalidSchedule": false
                  }
              }"""
          )
        )
      }
    )
  )
  public Response upsert(
    @Context HttpServletRequest request,
    @Parameter(ref = "#/components/parameters/RuleSet_Content-Type", hidden = true)
    @DefaultValue(MediaType.APPLICATION_JSON)
    @HeaderParam(HttpHeaders.CONTENT_TYPE)
    String contentType,
    @Parameter(ref = "#/components/parameters/RuleSet_uuid")
    @PathParam("uuid")
    String uuid,
    @Parameter(ref = "#/components/parameters/RuleSet_runBefore")
    @QueryParam("runBefore")
    String runBefore,
    @Parameter(ref = "#/components/parameters/RuleSet_runAfter")
    @QueryParam("runAfter")
    String runAfter
  );

}
