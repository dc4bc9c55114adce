package app.ocr.net;

import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResponseReader {
    /**
     * Lines are joined with their line breaks dropped. On an IOException, the text read so far is
     * returned. The body is closed either way.
     */
    public static String readBody(ResponseBody response) {
        BufferedReader bufferedReader;
        StringBuilder resultText = new StringBuilder();

        bufferedReader = new BufferedReader(new InputStreamReader(response.byteStream()));

        String line;

        try {
            while ( (line = bufferedReader.readLine()) != null ) {
                resultText.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            response.close();
        }

        return resultText.toString();
    }
}
