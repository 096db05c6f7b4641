/*
 * Backs a dialog that edits the parameters of the element currently selected in the
 * ProjectsManager. The constructor builds the scene lists, and init then fills LiveData and
 * observable flags from the element: the trigger-type array, which area and scene controls show,
 * and values that depend on the element type. Each per-field handler changes the selected element
 * straight away and posts an OnUpdateElementEvent on the default EventBus. onSaveElement writes
 * every field at once and passes the element to projectsManager.setElement. For number selectors,
 * the bounds are kept in minNumber and maxNumber, and both spinner lists are rebuilt from them.
 */
package com.cysavex.easyremotepro.ui.edit.dialogs

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.util.Log
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.cysavex.easyremotepro.R
import com.cysavex.easyremotepro.ui.edit.events.OnUpdateElementEvent
import com.cysavex.remotesdk.commands.TriggerType
import com.cysavex.remotesdk.data.ProjectsManager
import com.cysavex.remotesdk.models.Button
import com.cysavex.remotesdk.models.Element
import com.cysavex.remotesdk.models.FaderCollection
import com.cysavex.remotesdk.models.GradientFader
import com.cysavex.remotesdk.models.ImageElement
import com.cysavex.remotesdk.models.NumberSelector
import org.greenrobot.eventbus.EventBus
import java.io.ByteArrayOutputStream

/**
 * Every handler reads projectsManager.selectedElement again when it is called, so edits always go
 * to whichever element is selected at that moment.
 */
class ParamsElementViewModel(private val projectsManager: ProjectsManager, application: Application) : androidx.lifecycle.AndroidViewModel(application) {

    /**
     * Holds "Selected Scene" at index 0 and then "1" to "2000", so a scene number is also its own
     * index in this list.
     */
    val sceneListLiveData = MutableLiveData<List<String>>()
    /**
     * Holds only "1" to "2000", with no placeholder entry.
     */
    val startingSceneListLiveData = MutableLiveData<List<String>>()

    val numberMinListLiveData = MutableLiveData<List<String>>()
    val numberMaxListLiveData = MutableLiveData<List<String>>()

    val disableTriggerType = MutableLiveData<Boolean>()
    val disableNbFaders = MutableLiveData<Boolean>()
    val isFlashModeVisible = MutableLiveData<Boolean>()

    /**
     * Carries the resource id of the string array that lists the trigger types this element type
     * offers.
     */
    val setTriggerType = MutableLiveData<Int>()

    val labelMutableLiveData = MutableLiveData<String>()

    val colorMutableLiveData = MutableLiveData<String>()
    val isFlashMutableLiveData = MutableLiveData<Boolean>()
    val isPercentMutableLiveData = MutableLiveData<Boolean>()
    val sceneSelectedMutableLiveData = MutableLiveData<Int>()
    val triggerTypeSelectedMutableLiveData = MutableLiveData<String>()
    val areaSelectedMutableLiveData = MutableLiveData<String>()
    val sizeSelectedMutableLiveData = MutableLiveData<Int>()

    /**
     * Holds an index into numberMinListLiveData, not a value; the list starts at 0 or 'A', so the
     * index equals the minimum.
     */
    val minSelectedMutableLiveData = MutableLiveData<Int>()
    /**
     * Holds an index into numberMaxListLiveData; because that list starts at minNumber, the index
     * is maxNumber - minNumber.
     */
    val maxSelectedMutableLiveData = MutableLiveData<Int>()

    val faderPerBankMutableLiveDate = MutableLiveData<String>()
    val nbBankMutableLiveDate = MutableLiveData<String>()

    val colorsMutableLiveData = MutableLiveData<IntArray>()

    val imageMutableLiveData = MutableLiveData<String>()

    /**
     * Observable flags for data binding, which show or hide the area and scene controls.
     */
    var showArea = ObservableBoolean()
    var showScene = ObservableBoolean()

    private val maxScene = 2000
    /**
     * Upper bound for the number selector, in the selector's own units; in ZONE_NUMBER mode it is
     * a letter offset from 'A' and is clamped to 25.
     */
    private var maxNumber = 2000
    private var minNumber: Int = 0

    enum class SizeButton { Little, Big, Long }

    private var triggerTypeVar = TriggerType.NEXT_SCENE
    /**
     * Read once at construction; init reads it again so the dialog reflects the element selected
     * at that time.
     */
    private var currentElement: Element = projectsManager.selectedElement
    private val sceneList: MutableList<String> = mutableListOf()
    private var areaArray: Array<String> = arrayOf()

    /**
     * Runs before any init call, so sceneList is already filled when init looks up the element's
     * scene index.
     */
    init {
        loadSceneSpinner()
    }

    private fun showAreaScene(value: Boolean) {
        showArea.set(value)
        showScene.set(value)
    }

    /**
     * Must be called once the dialog knows the element's type. triggerTypeVar is set before the
     * type branch, so loadNumberSelectorSpinners picks letters or numbers from the element's
     * stored trigger type. Area and scene start out visible, and some branches hide them again.
     */
    fun init(type: Element.TypeElement, isSmartphone: Boolean, areasList: Array<String>) {
        this.currentElement = projectsManager.selectedElement
        this.areaArray = areasList
        showAreaScene(true)
        triggerTypeVar = this.currentElement.triggerType
        Log.i("triggerType", this.currentElement.title)
        // Branches follow the declaration order of Element.TypeElement
        when (type) {
            Element.TypeElement.FADER -> {
                setTriggerType.value = R.array.fader_trigger_type
            }
            Element.TypeElement.BUTTON -> {
                // Size is derived from the grid footprint: 2x1 is Long, 2x2 is Big, and anything
                // else stays Little. The ordinal is what gets published.
                var sizeButton = SizeButton.Little
                setTriggerType.value = R.array.trigger_type
                disableTriggerType.value = true
                isFlashMutableLiveData.value = (currentElement as Button).isFlashMode
                if (currentElement.width == 2 && currentElement.height == 1) {
                    sizeButton = SizeButton.Long
                } else if (currentElement.width == 2 && currentElement.height == 2) {
                    sizeButton = SizeButton.Big
                }
                sizeSelectedMutableLiveData.value = sizeButton.ordinal
            }
            Element.TypeElement.COLOR_WHEEL, Element.TypeElement.COLOR_FADER, Element.TypeElement.SWATCH, Element.TypeElement.RGB_FADER -> {
                disableTriggerType.value = false
                setTriggerType.value = R.array.color_trigger_type
            }
            Element.TypeElement.FADER_COLLECTION -> {
                showScene.set(false)
                setTriggerType.value = R.array.fader_trigger_type
                nbBankMutableLiveDate.value = (currentElement as FaderCollection).nbBanks.toString()
                faderPerBankMutableLiveDate.value = (currentElement as FaderCollection).faderPerBank.toString()
                isPercentMutableLiveData.value = (currentElement as FaderCollection).isPercent
                // On a smartphone, the bank and fader-count fields are disabled.
                if (isSmartphone) {
                    disableNbFaders.value = true
                }
            }
            Element.TypeElement.NUMBER_SELECTOR -> {
                setTriggerType.value = R.array.number_selector_trigger_type
                // These bounds must be copied before loadNumberSelectorSpinners runs, because it
                // builds both lists from minNumber and maxNumber.
                minNumber = (currentElement as NumberSelector).minValue
                maxNumber = (currentElement as NumberSelector).maxValue
                loadNumberSelectorSpinners()
                Log.i("selector", minSelectedMutableLiveData.value.toString() + " " + maxSelectedMutableLiveData.value.toString())
                showAreaScene(false)
            }
            Element.TypeElement.LABEL -> {
                showAreaScene(false)
            }
            Element.TypeElement.IMAGE -> {
                showAreaScene(false)
            }
            Element.TypeElement.GRADIENT_FADER -> {
                disableTriggerType.value = false
                setTriggerType.value = R.array.color_trigger_type
                colorsMutableLiveData.value = (currentElement as GradientFader).colors
            }
        }
        triggerTypeSelectedMutableLiveData.value = currentElement.triggerType.stringType
        labelMutableLiveData.value = currentElement.title
        Log.i("title value", currentElement.title)
        colorMutableLiveData.value = currentElement.colorElement
        // The +1 shift from the placeholder is already built into sceneList, so scene "5" gives
        // index 5; a scene not in the list gives -1.
        sceneSelectedMutableLiveData.value = sceneList.indexOf(currentElement.scene)
        areaSelectedMutableLiveData.value = currentElement.area
    }

    /**
     * In ZONE_NUMBER mode both bounds are clamped to 25 ('z' - 'a'), so the values map to the
     * letters 'A' to 'Z'. For example, a max of 30 becomes 25 and the min list runs from A to Z.
     * In number mode, with min 10 and max 50, the min list is 0 to 50, the max list is 10 to 2000,
     * and the max index is 40, which points to "50".
     */
    private fun loadNumberSelectorSpinners() {
        val minNumbers = mutableListOf<String>()
        val maxNumbers = mutableListOf<String>()
        if (this.triggerTypeVar === TriggerType.ZONE_NUMBER) {
            if (maxNumber > 'z' - 'a') {
                maxNumber = 'z' - 'a'
            }
            if (minNumber > 'z' - 'a') {
                minNumber = 'z' - 'a'
            }
            for (i in 0..maxNumber) {
                val c = 'A'.toInt() + i
                minNumbers.add(c.toChar().toString())
            }

            for (i in minNumber..'z' - 'a') {
                val c = 'A'.toInt() + i
                maxNumbers.add(c.toChar().toString())

            }
        } else {
            for (i in 0..maxNumber) {
                minNumbers.add(i.toString())
            }

            for (i in minNumber..2000) {
                maxNumbers.add(i.toString())
            }
        }
        numberMinListLiveData.value = minNumbers
        numberMaxListLiveData.value = maxNumbers
        minSelectedMutableLiveData.value = minNumber
        maxSelectedMutableLiveData.value = maxNumber - minNumber
    }

    /**
     * Appending to sceneList is not guarded, so it is only called from the init block; a second
     * call would add the numbers again.
     */
    private fun loadSceneSpinner() {
        val startingSceneList = mutableListOf<String>()
        for (i in 1..maxScene) {
            sceneList.add("" + i)
        }
        startingSceneList.addAll(sceneList)
        sceneList.add(0, "Selected Scene")
        sceneListLiveData.value = sceneList
        startingSceneListLiveData.value = startingSceneList
    }

    /**
     * The string arguments are the spinner texts exactly as shown, so letter entries are turned
     * back into offsets here. For example, "C" under ZONE_NUMBER gives 2. The default values only
     * apply when the dialog does not pass a field for that element type.
     */
    fun onSaveElement(type: Element.TypeElement,
                      label: String, triggerType: String, area: String = "", scene: String = "",
                      faderPerBank: String = "8", nbOfBanks: String = "8",
                      min : String = "0", max : String = "100", color : Int = Color.WHITE, colors : IntArray = intArrayOf(),
                      startingScene : String = "1") {
        val element = projectsManager.selectedElement

        element.title = label
        element.area = convertAreaToId(area)
        Log.i("areaValue", "save area ${element.area}")
        // Fader collections take their scene from the starting-scene spinner, which has no
        // placeholder; every other type uses the scene spinner.
        if (type === Element.TypeElement.FADER_COLLECTION) {
            element.scene = startingScene
        } else {
            element.scene = scene
        }
        element.triggerType = TriggerType.fromString(triggerType)

        // White means the stored colour is left as it is. Any other colour is written as ARGB hex
        // with alpha, so opaque red 0xFFFF0000 becomes "#ffff0000".
        if(color != Color.WHITE) {
            element.colorElement = "#" +Integer.toHexString(color)
        }
        when (type) {
            Element.TypeElement.FADER_COLLECTION -> {
                val collection = element as FaderCollection
                collection.faderPerBank = faderPerBank.toInt()
                collection.nbBanks = nbOfBanks.toInt()
            }
            Element.TypeElement.NUMBER_SELECTOR -> {
                val selector = element as NumberSelector
                // The branch is chosen by the trigger type just written to the element, not by
                // triggerTypeVar.
                selector.minValue = if(element.triggerType === TriggerType.ZONE_NUMBER) min.first().toInt() - 'A'.toInt() else min.toInt()
                selector.maxValue = if(element.triggerType === TriggerType.ZONE_NUMBER) max.first().toInt() - 'A'.toInt() else max.toInt()
            }
            Element.TypeElement.GRADIENT_FADER -> {
                val gradientFader = element as GradientFader
                gradientFader.colors = colors
            }
            else -> {}
        }
        projectsManager.setElement(element)
    }

    /**
     * Records the new trigger type, changes which controls are visible, and previews the result.
     * Scene-navigation and number trigger types hide both area and scene; SELECT_ZONE and
     * SCENE_OFF show only the area; RESET_SCENE, SCENE and STOP_SCENE show both.
     */
    fun triggerTypeSelected(triggerTypeSelected: String) {
        val element = projectsManager.selectedElement
        val triggerTypeList = TriggerType.values()
        triggerTypeVar = TriggerType.fromString(triggerTypeSelected)
        Log.i("triggerType", element.title)
        for (triggerType in triggerTypeList) {
            if (triggerType.stringType == element.title) {
                labelMutableLiveData.value = triggerTypeSelected
                break
            }
        }
        when (triggerTypeVar) {
            TriggerType.NEXT_SCENE, TriggerType.PREVIOUS_SCENE, TriggerType.STANDBY, TriggerType.SCENE_NUMBER, TriggerType.ZONE_NUMBER -> {
                showAreaScene(false)
                if (element.type === Element.TypeElement.NUMBER_SELECTOR) {
                    // The lists are rebuilt so that a number selector switches between letter and
                    // number entries to match the new trigger type.
                    loadNumberSelectorSpinners()
                }
            }
            TriggerType.SELECT_ZONE, TriggerType.SCENE_OFF -> {
                showArea.set(true)
                showScene.set(false)
            }
            TriggerType.RESET_SCENE, TriggerType.SCENE, TriggerType.STOP_SCENE -> {
                showAreaScene(true)
            }
            else -> {}
        }
        if (element.type === Element.TypeElement.BUTTON) {
            // Flash mode is offered only for SCENE and SELECT_ZONE. For any other trigger type,
            // flash is turned back on through onFlashChanged, which posts its own event before the
            // one below.
            isFlashModeVisible.value = triggerTypeVar == TriggerType.SCENE || triggerTypeVar == TriggerType.SELECT_ZONE
            if (isFlashModeVisible.value == false) {
                onFlashChanged(true)
            }
        }
        element.triggerType = triggerTypeVar
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    fun onLabelChange(label: String) {
        val element = projectsManager.selectedElement
        element.title = label
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    fun onFlashChanged(isFlash: Boolean) {
        // This cast requires the selected element to be a Button; it is only reached for buttons
        // through the trigger-type path.
        val element = projectsManager.selectedElement as Button
        element.isFlashMode = isFlash
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    fun onFaderPerBankChange(faderPerBank: Int) {
        // This handler and the two below it cast to FaderCollection, so they apply only while a
        // fader collection is selected.
        val element = projectsManager.selectedElement as FaderCollection
        element.faderPerBank = faderPerBank
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    fun onNbBankChange(nbBanks: Int) {
        val element = projectsManager.selectedElement as FaderCollection
        element.nbBanks = nbBanks
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    fun onPercentChanged(isPercent: Boolean) {
        val element = projectsManager.selectedElement as FaderCollection
        element.isPercent = isPercent
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    /**
     * Converts the spinner text in the same way as onSaveElement. The lists are rebuilt only when
     * the value really changes, so choosing the same entry again does not replace the spinner
     * contents.
     */
    fun onMinNumberSelected(minNumber : String) {
        val element = projectsManager.selectedElement as NumberSelector
        val newMinValue = if(triggerTypeVar === TriggerType.ZONE_NUMBER) minNumber.first().toInt() - 'A'.toInt() else minNumber.toInt()
        element.minValue = newMinValue
        var changedValue = false
        if(newMinValue != this.minNumber) {
            changedValue = true
        }
        this.minNumber = element.minValue
        if(changedValue) {
            loadNumberSelectorSpinners()
        }
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    /**
     * Mirrors onMinNumberSelected for the upper bound; a new max changes the range of entries in
     * the min list.
     */
    fun onMaxNumberSelected(maxNumber: String) {
        val element = projectsManager.selectedElement as NumberSelector
        val newMaxValue = if(triggerTypeVar === TriggerType.ZONE_NUMBER) maxNumber.first().toInt() - 'A'.toInt() else maxNumber.toInt()
        element.maxValue = newMaxValue
        var changedValue = false
        if(newMaxValue != this.maxNumber) {
            changedValue = true
        }
        this.maxNumber = element.maxValue
        if(changedValue) {
            loadNumberSelectorSpinners()
        }
        EventBus.getDefault().post(OnUpdateElementEvent(element))
    }

    /**
     * Stores the picture on the element as a Base64 string and posts an update for preview.
     */
    fun onImageSelect(imageBitmap: Bitmap) {
        val imageElement = projectsManager.selectedElement as ImageElement
        imageElement.imageData = saveBitmap(imageBitmap)
        EventBus.getDefault().post(OnUpdateElementEvent(imageElement))
    }

    /**
     * PNG is lossless, so Android ignores the quality value of 100. NO_WRAP produces a single line
     * with no newline characters.
     */
    private fun saveBitmap(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.NO_WRAP)
    }

    /**
     * Keeps "Selected Zone" as it is; any other name becomes its index in areasList minus one. For
     * example, a name at index 3 becomes "2", and a name not in the list becomes "-2".
     */
    private fun convertAreaToId(area : String) : String {
        return if(area == "Selected Zone")
            area
        else
            (areaArray.indexOf(area) - 1).toString()
    }
}
