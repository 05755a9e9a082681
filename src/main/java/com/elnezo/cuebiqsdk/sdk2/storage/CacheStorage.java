/*
 * Keeps an in-memory copy of one model object backed by a Storage that holds its JSON form.
 * Construction starts from the default value and then tries to load the stored JSON. The copy is
 * replaced only if reading, the non-empty check and parsing all succeed. updateValue goes the
 * other way: it serializes and writes first, and updates the copy only after a successful write. A
 * failed serialization or write leaves the copy as it was.
 */
package com.elnezo.cuebiqsdk.sdk2.storage;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError;
import com.elnezo.cuebiqsdk.kotlinfeat.QTry;
import com.elnezo.cuebiqsdk.sdk2.JsonParser;

public final class CacheStorage<Model>{
    private Model currentValue;
    private final Model defaultValue;
    private final Class<Model> modelClassType;
    private final Storage storage;
    private final JsonParser jsonParser;
    public final Model getCurrentValue(){
        return this.currentValue;
    }
    /**
     * Changes only the in-memory copy; nothing is written to storage.
     */
    public final void setCurrentValue(Model value){
        this.currentValue=value;
    }

    final public void updateValue(final  Model newValue){
        this.jsonParser.
                fromObjectToJson(newValue,this.modelClassType)
                .flatMap(
        new Function1<String, QTry<? extends Unit, ElnezoError>>(){
            @Override
            public final QTry<Unit, ElnezoError> invoke(String it ){
                Intrinsics.checkParameterIsNotNull(it,"it");
                return storage.write(it);
            }
        }
                ).onSuccess(new Function1(){
                    @Override
                    public Object invoke(Object value){
                        invoke((Unit) value);
                        return Unit.INSTANCE;
                    }
                    public final void invoke(Unit it){
                        Intrinsics.checkParameterIsNotNull(it,"it");
                        setCurrentValue(newValue);
                    }
                });
    }
    public CacheStorage(Model defaultValue, Class<Model> modelClassType, Storage storage, JsonParser jsonParser) {
        Intrinsics.checkParameterIsNotNull(modelClassType,"modelClassType");
        Intrinsics.checkParameterIsNotNull(storage,"storage");
        Intrinsics.checkParameterIsNotNull(jsonParser,"jsonParser");
        this.defaultValue=defaultValue;
        this.modelClassType=modelClassType;
        this.storage=storage;
        this.jsonParser=jsonParser;
        // The default is assigned before the read, so a failed, empty or unparsable read leaves
        // the default in place.
        this.currentValue=this.defaultValue;
        // An empty stored string is turned into the Empty file error by the filter, so it is not
        // handed to the JSON parser.
        this.storage.read()
                .filter(
                      IsNonEmptyFilter.INSTANCE,
                    
                    EmptyFileErrorFactory.INSTANCE
                )
                .flatMap(
                new JsonToModelMapper())
                .onSuccess(new SetCurrentValueCallback());


}
    /**
     * Parses the stored JSON into the model class given to the constructor.
     */
    private final class JsonToModelMapper extends Lambda<QTry<? extends Model, ElnezoError>>
    implements Function1<String, QTry<? extends Model, ElnezoError>>{
        JsonToModelMapper(){
            super(1);
        }

        @Override
        public final QTry<Model,ElnezoError> invoke(String it){
        Intrinsics.checkParameterIsNotNull(it,"it");
        return jsonParser.fromJsonToObject(it,modelClassType);
        }

    }
    /**
     * Stores the parsed model as the current value; the untyped invoke casts its argument to Model
     * before setting it.
     */
    private final class SetCurrentValueCallback extends Lambda implements Function1{
        SetCurrentValueCallback(){
            super(1);
        }

        @Override
        public Object invoke(Object value){
            this.setValue((Model)value);
            return Unit.INSTANCE;
        }
        public final void setValue(Model value){
            setCurrentValue(value);
        }
    }
}
