package com.sysavio.marvin.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @class com.sysavio.marvin.authorization.RulesModuleProvider
 *
 * Implementation of IModuleProvider interface to build all Rules-based Module specific content.
 */
public class RulesModuleProvider implements IModuleProvider
{

  /**
   * Default Constructor.
   */
  public RulesModuleProvider()
  {
    super();

  }

  /**
   * Returns list of instantiated IModule implementations.
   */
  public Collection<IModule> getModules()
  {
    // Only the Rules module is returned. Each call builds a new collection with new module and
    // permission objects.
    Collection<IModule> modules = new ArrayList<IModule>();

    //build the Rules related module
    modules.add ( buildRulesModule() );

    return modules;
  }

  /**
   * Build the RulesModule that will contain all the functionality within rules management.
   */
  private IModule buildRulesModule()
  {
    // This name is also passed to getPermissions as the owner of every permission, so renaming it
    // renames the permissions' parent too.
    String moduleName = "RulesManagement";
    String displayName = Messages.getString("Rules.DisplayName");

    BasicModule module = new BasicModule(moduleName, displayName, getPermissions(moduleName));

    return module;
  }

  /**
   * Build the Validation RulesModule that will contain all the functionality within rules management.
   */
  private IModule buildValidationModule()
  {
    String moduleName = "ValidationRulesManagement";
    String displayName = Messages.getString("Validation.Rules.DisplayName");

    BasicModule module = new BasicModule(moduleName, displayName, getPermissions(moduleName));

    return module;
  }

  /**
   * Build the Normalization RulesModule that will contain all the functionality within rules management.
   */
  private IModule buildNormalizationModule()
  {
    String moduleName = "NormalizationRulesManagement";
    String displayName = Messages.getString("Normalization.Rules.DisplayName");

    BasicModule module = new BasicModule(moduleName, displayName, getPermissions(moduleName));

    return module;
  }

  /**
   * Build the Processing Module that will contain all the functionality within rules management.
   */
  private IModule buildProcessingModule()
  {
    String moduleName = "RulesManagement";
    String displayName = Messages.getString("Processing.Rules.DisplayName");

    BasicModule module = new BasicModule(moduleName, displayName, getPermissions(moduleName));

    return module;
  }

  /**
   * Build the Targeting Module.
   */
  private IModule buildTargetingModule()
  {
    String moduleName = "TargetingRulesManagement";
    String displayName = Messages.getString("Targeting.Rules.DisplayName");

    BasicModule module = new BasicModule(moduleName, displayName, getPermissions(moduleName));

    return module;
  }


  /**
   * Constructs a List of all valid IPermissions for this module, defined in single iteration approach:
   *  1. View
   *  2. Create
   *  3. Modify
   *  4. Delete
   *
   *  Each permission belongs to the given parent module name, and its display name is pulled from the
   *  "Rules.Permissions.*" message keys, e.g.:
   *
   *  Rules.Permissions.View
   *  Rules.Permissions.Create
   *  Rules.Permissions.Modify
   *  Rules.Permissions.Delete
   *
   * @return list of IPermissions all initialized.
   */
  private List<IPermission> getPermissions(String moduleName)
  {
    // Permissions are always added in the order View, Create, Modify, Delete. The display keys are
    // always "Rules.Permissions.*", whatever moduleName is, so only the module name tells the
    // permissions of different modules apart.
    List<IPermission> permissions = new ArrayList<IPermission>();
    String displayName = null;

    // 1. View
    displayName = Messages.getString("Rules.Permissions.View");
    // The literal is the permission name and moduleName ties it to its parent module.
    permissions.add(new BasicPermission ("View", displayName, moduleName));

    // 2. Create
    displayName = Messages.getString("Rules.Permissions.Create");
    permissions.add(new BasicPermission ("Create", displayName, moduleName));

    // 3. Modify
    displayName = Messages.getString("Rules.Permissions.Modify");
    permissions.add(new BasicPermission ("Modify", displayName, moduleName));

    // 4. Delete
    displayName = Messages.getString("Rules.Permissions.Delete");
    permissions.add(new BasicPermission ("Delete", displayName, moduleName));

    return permissions;
  }
}
