/*
 * Jackson deserializer that builds a DescriptionUnit from a JSON object. Its "value" field may be
 * either a single string or an array of strings, and both end up as a list.
 */
package ru.galtavan.mobapp.util.deserialization;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

import ru.galtavan.mobapp.model.ItemCharacteristicsUnit;

public class CharecteristicsDeserializer extends
        JsonDeserializer<ItemCharacteristicsUnit.DescriptionUnit> {

    @Override
    public ItemCharacteristicsUnit.DescriptionUnit deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        JsonNode node = jp.getCodec().readTree(jp);
        ItemCharacteristicsUnit.DescriptionUnit characteristic = new ItemCharacteristicsUnit.DescriptionUnit();
        // "main", "title", "hidden" and "value" must be present, since a missing field makes get
        // return null and the call throws NullPointerException. "measure" is optional.
        characteristic.setMain(node.get("main").getBooleanValue());
        characteristic.setTitle(node.get("title").getTextValue());
        if(node.get("measure") != null)
            characteristic.setMeasure(node.get("measure").getTextValue());
        characteristic.setHidden(node.get("hidden").getBooleanValue());

        ArrayList<String> valueList = new ArrayList<>();

        // ["a","b"] gives [a, b] and "5" gives [5]. A non-text element such as the number 5 adds
        // null, because getTextValue does no conversion.
        if (node.get("value").isArray()) {

            for (JsonNode nodeElement : node.get("value")) {
                valueList.add(nodeElement.getTextValue());
            }
        } else {
            valueList.add(node.get("value").getTextValue());
        }

        characteristic.setValue(valueList);

        return characteristic;
    }
}
