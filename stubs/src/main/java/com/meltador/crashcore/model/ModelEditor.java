// Replacement for the core plug-in's type com.meltador.crashcore.model.ModelEditor: the loaded models and spawned model entities.
package com.meltador.crashcore.model;

import java.util.HashMap;
import java.util.UUID;

public class ModelEditor {

    public static HashMap<UUID, CustomModel> models = new HashMap<>();
    public static HashMap<UUID, ModelEntity> entities = new HashMap<>();
}
