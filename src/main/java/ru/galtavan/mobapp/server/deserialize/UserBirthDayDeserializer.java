/*
 * Turns a JSON text field in the form dd-MM-yyyy HH:mm:ss, such as "05-03-1990 14:30:00", into a
 * Date for Jackson; any parse or read failure is logged and yields null instead of an exception.
 */
package ru.galtavan.mobapp.server.deserialize;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

import ru.galtavan.mobapp.util.Logger;

public class UserBirthDayDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext ctx) {
        try {
            String birthDay = parser.getText();
            // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe; it parses in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            return sdf.parse(birthDay);
        } catch (ParseException e) {
            Logger.logE("UserBirthDayDeserializer", e.getMessage());

        } catch (JsonParseException e) {
            Logger.logE("UserBirthDayDeserializer", e.getMessage());
        } catch (IOException e) {
            Logger.logE("UserBirthDayDeserializer", e.getMessage());
        }
        return null;
    }

}
