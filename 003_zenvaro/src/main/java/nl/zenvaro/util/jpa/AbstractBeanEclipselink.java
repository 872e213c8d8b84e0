package nl.zenvaro.util.jpa;

import java.util.Vector;

import javax.persistence.MappedSuperclass;

/**
 * Maps Eclipselink descriptor events onto the JPA-style hooks below.
 */
@MappedSuperclass
public class AbstractBeanEclipselink<T>
extends AbstractBean<T>
implements
	JpaUtil.JpaEntityInformation,
	EclipselinkDescriptorEventListenerRouter.EclipselinkEntityEventListener
{

   @Override
   public Boolean isAlreadyPersisted()
   {
      // Only true after postBuild, meaning the instance was built from the database.
      return iReadFromStorage;
   }

   @Override
   public boolean isOverriddenEvent(Vector arguments) {
      return false;
   }

   /**
    * Load-time values are stored with change tracking off so that filling them does not mark the
    * bean dirty; the finally keeps the gate balanced when that throws.
    */
   @Override
   public void postBuild() {
      try
      {
         iReadFromStorage = true;
         ignoreChanges();
         rememberAtLoadTimeValues();
      }
      finally
      {
         registerChanges();
      }
      // Runs after the gate is reopened, so changes made in postLoadHook do mark the bean dirty.
      postLoadHook();
   }

   protected transient volatile boolean iReadFromStorage = false;


   @Override
   public void postClone() {

   }

   @Override
   public void postRefresh() {

   }

   /**
    * Insert order: persist hook, then the general save hook, then touch.
    */
   @Override
   public void preInsert() {
      prePersistHook();
      preSaveHook();
      touch();
   }

   @Override
   public void aboutToInsert() {

   }

   /**
    * After a successful write the data change is counted and the bean is clean again.
    */
   @Override
   public void postInsert() {
      postPersistHook();
      postSaveHook();
      EntityManagerChangeCount.addDataChange(this.getClass().getSimpleName());
      markAsDirty(false);
   }

   @Override
   public void prePersist() {

   }

   @Override
   public void preUpdate() {

   }

   /**
    * Used rather than preUpdate so the hooks run only when the update actually has changes.
    */
   @Override
   public void preUpdateWithChanges() {
      preUpdateHook();
      preSaveHook();
   }

   @Override
   public void aboutToUpdate() {

   }

   @Override
   public void postUpdate() {
      postUpdateHook();
      postSaveHook();
      EntityManagerChangeCount.addDataChange(this.getClass().getSimpleName());
      markAsDirty(false);

   }

   @Override
   public void preWrite() {

   }

   @Override
   public void postWrite() {

   }

   @Override
   public void postMerge() {

   }

   @Override
   public void preDelete() {
      preRemoveHook();
   }

   @Override
   public void aboutToDelete() {

   }

   @Override
   public void postDelete() {
      postRemoveHook();
   }

   @Override
   public void preRemove() {

   }

   /**
    * This method is called after the loading of the object from JPA and before any changes by the developer happen.
    */
   public void postLoadHook()
   {
   }

   /**
    * This method is called after loading of the object from JPA and before any changes by the developer happen.
    */
   public void rememberAtLoadTimeValues()
   {
   }

   /**
    * This method is called before the first persist of the object to JPA and after any changes by the developer.
    */
   public void prePersistHook()
   {
   }

   /**
    * This method is called after the first persist of the object to JPA and after the transfer of the data to the DB.
    */
   public void postPersistHook()
   {
   }

   /**
    * This method is called before any save of existing objects to JPA.
    */
   public void preUpdateHook()
   {
   }

   /**
    * This method is called after any save of existing objects to JPA.
    */
   public void postUpdateHook()
   {
   }

   /**
    * This method is called before any save of new or existing objects to JPA.
    */
   public void preSaveHook()
   {
   }

   /**
    * This method is called after any save of new or existing objects to JPA.
    */
   public void postSaveHook()
   {
   }

   /**
    * This method is called before the removal of the object from JPA.
    */
   public void preRemoveHook()
   {
   }

   /**
    * This method is called after the removal of the object from JPA.
    */
   public void postRemoveHook()
   {
   }
}
