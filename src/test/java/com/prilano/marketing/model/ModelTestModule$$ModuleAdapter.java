package com.prilano.marketing.model;

import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.persistence.ApplicationOpenHelper;
import com.prilano.marketing.signal.collection.SignalingArrayList;
import com.prilano.marketing.signal.collection.SignalingHashMap;
import com.prilano.marketing.utils.StorageUtils;

import dagger.ObjectGraph;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * Adapter of ModelTestModule, in the style of the kept adapters: the model classes are injectable,
 * the graph and the shared open helper are provided, the library model and storage are null.
 */
public final class ModelTestModule$$ModuleAdapter extends ModuleAdapter<ModelTestModule> {
    private static final String[] INJECTS = { "members/com.prilano.marketing.model.Folio", "members/com.prilano.marketing.model.Article",
            "members/com.prilano.marketing.model.OtherFolioPart", "members/com.prilano.marketing.model.Section", "members/com.prilano.marketing.model.FolioFactory",
            "members/com.prilano.marketing.persistence.PersistenceManager" };
    private static final Class<?>[] STATIC_INJECTIONS = { Folio.class, Article.class, OtherFolioPart.class, Section.class,
            SignalingHashMap.class, SignalingArrayList.class };

    public ModelTestModule$$ModuleAdapter() {
        super(ModelTestModule.class, INJECTS, STATIC_INJECTIONS, false, new Class<?>[0], false, true);
    }

    @Override
    public void getBindings(BindingsGroup bindings, ModelTestModule module) {
        bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvidesBinding<ObjectGraph>("dagger.ObjectGraph", true, "ModelTestModule", "graph") {
            @Override public ObjectGraph get() { return ModelTestModule.graph; }
        });
        bindings.contributeProvidesBinding("com.prilano.marketing.persistence.ApplicationOpenHelper", new ProvidesBinding<ApplicationOpenHelper>(
                "com.prilano.marketing.persistence.ApplicationOpenHelper", true, "ModelTestModule", "helper") {
            @Override public ApplicationOpenHelper get() { return ModelTestModule.helper; }
        });
        bindings.contributeProvidesBinding("com.prilano.marketing.library.model.LibraryModel", new ProvidesBinding<LibraryModel>(
                "com.prilano.marketing.library.model.LibraryModel", true, "ModelTestModule", "libraryModel") {
            @Override public LibraryModel get() { return null; }
        });
        bindings.contributeProvidesBinding("com.prilano.marketing.utils.StorageUtils", new ProvidesBinding<StorageUtils>(
                "com.prilano.marketing.utils.StorageUtils", true, "ModelTestModule", "storageUtils") {
            @Override public StorageUtils get() { return null; }
        });
    }
}
